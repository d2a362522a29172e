/* Stand-in for the Mibevo native video client (libMibevoClientApp, libndkMibevoSample): each JNI
 * function hands the call to the static method of the same name in the Java class
 * com.mibevo.MibevoClientLib.MibevoClient, with the application object first, and returns its result. */
#include <jni.h>

/* The method, or 0 with the Java exception pending. */
static jmethodID find(JNIEnv *e, jclass *c, const char *name, const char *sig)
{
	*c = (*e)->FindClass(e, "com/mibevo/MibevoClientLib/MibevoClient");
	return *c ? (*e)->GetStaticMethodID(e, *c, name, sig) : 0;
}

#define U(...) __VA_ARGS__
#define APP "(Lcom/mibevo/vidyosample/MibevoSampleApplication;"
#define S "Ljava/lang/String;"
#define CB(n) "Lcom/mibevo/MibevoClientLib/LmiAndroidJni" #n "Callbacks;"

/* R(class, method, C type, Call kind, rest of the signature, (, parameters), (, arguments)); V for void */
#define NAME(C, M) Java_com_mibevo_vidyosample_##C##_##M
#define R(C, M, T, K, G, P, Q) JNIEXPORT T JNICALL NAME(C, M)(JNIEnv *e, jobject o U P) \
{ jclass cl; jmethodID mt = find(e, &cl, #M, APP G); return mt ? (*e)->CallStatic##K##Method(e, cl, mt, o U Q) : 0; }
#define V(C, M, G, P, Q) JNIEXPORT void JNICALL NAME(C, M)(JNIEnv *e, jobject o U P) \
{ jclass cl; jmethodID mt = find(e, &cl, #M, APP G ")V"); if (mt) (*e)->CallStaticVoidMethod(e, cl, mt, o U Q); }

/* MibevoSampleApplication */
#define CLS MibevoSampleApplication
R(CLS, Construct, jint, Int, S "Landroid/app/Activity;)I", (, jstring a, jobject b), (, a, b))
R(CLS, Dispose, jboolean, Boolean, ")Z", (), ())
R(CLS, SignOut, jboolean, Boolean, ")Z", (), ())
R(CLS, CancelLogin, jboolean, Boolean, ")Z", (), ())
R(CLS, LeaveConference, jboolean, Boolean, ")Z", (), ())
R(CLS, CancelEnteringConference, jboolean, Boolean, ")Z", (), ())
R(CLS, GetParticipants, jobjectArray, Object, ")[[" S, (), ())
V(CLS, Login, S S S, (, jstring a, jstring b, jstring c), (, a, b, c))
V(CLS, AnswerIncomingCall, "", (), ())
V(CLS, RejectIncomingCall, "", (), ())
V(CLS, SendPrivateChat, S S S, (, jstring a, jstring b, jstring c), (, a, b, c))
V(CLS, SetForceMibevoProxy, "Z", (, jboolean a), (, a))
V(CLS, EnableVideoDock, "Z", (, jboolean a), (, a))
V(CLS, EnableStatusBar, "Z", (, jboolean a), (, a))
V(CLS, EnableAllVideoStreams, "", (), ())
V(CLS, DisableAllVideoStreams, "", (), ())
V(CLS, SetPreviewModeON, "Z", (, jboolean a), (, a))
V(CLS, MuteCamera, "Z", (, jboolean a), (, a))
V(CLS, MuteMicrophone, "Z", (, jboolean a), (, a))
V(CLS, MuteSpeaker, "Z", (, jboolean a), (, a))
V(CLS, SetMicVolume, "I", (, jint a), (, a))
V(CLS, SetEchoCancellation, "Z", (, jboolean a), (, a))
V(CLS, SetCameraDevice, "I", (, jint a), (, a))
V(CLS, SetOrientation, "I", (, jint a), (, a))
V(CLS, Render, "", (), ())
V(CLS, RenderRelease, "", (), ())
V(CLS, Resize, "II", (, jint a, jint b), (, a, b))
V(CLS, TouchEvent, "IIII", (, jint a, jint b, jint c, jint d), (, a, b, c, d))
#undef CLS

/* ApplicationJni */
#define CLS app_ApplicationJni
V(CLS, LmiAndroidJniInitialize, "", (), ())
V(CLS, LmiAndroidJniLoginSetCallbacks, CB(Login), (, jobject a), (, a))
V(CLS, LmiAndroidJniConferenceSetCallbacks, CB(Conference), (, jobject a), (, a))
V(CLS, LmiAndroidJniChatSetCallbacks, CB(Chat), (, jobject a), (, a))
V(CLS, LmiAndroidJniMessageSetCallbacks, CB(Message), (, jobject a), (, a))
V(CLS, LmiAndroidJniLogin, S S S, (, jstring a, jstring b, jstring c), (, a, b, c))
V(CLS, LmiAndroidJniLogout, "", (), ())
V(CLS, LmiAndroidJniHandleGuestLink, S "I" S S S "Z", (, jstring a, jint b, jstring c, jstring d, jstring f, jboolean g), (, a, b, c, d, f, g))
V(CLS, LmiAndroidJniLeave, "", (), ())
V(CLS, LmiAndroidJniAcceptCall, "", (), ())
V(CLS, LmiAndroidJniRejectCall, "", (), ())
V(CLS, LmiAndroidJniSendGroupChatMsg, S, (, jstring a), (, a))
V(CLS, LmiAndroidJniStartMedia, "", (), ())
V(CLS, LmiAndroidJniSetCameraDevice, "I", (, jint a), (, a))
V(CLS, LmiAndroidJniMuteCamera, "Z", (, jboolean a), (, a))
V(CLS, LmiAndroidJniMuteMicrophone, "Z", (, jboolean a), (, a))
V(CLS, LmiAndroidJniSetPreviewModeON, "Z", (, jboolean a), (, a))
V(CLS, LmiAndroidJniSetOrientation, "I", (, jint a), (, a))
V(CLS, setPixelDensity, "D", (, jdouble a), (, a))
V(CLS, LmiAndroidJniResize, "II", (, jint a, jint b), (, a, b))
V(CLS, LmiAndroidJniRender, "", (), ())
V(CLS, LmiAndroidJniRenderRelease, "", (), ())
V(CLS, LmiAndroidJniTouchEvent, "IIII", (, jint a, jint b, jint c, jint d), (, a, b, c, d))
