/*
 * Drives the login screen under Robolectric against a fresh backend from the Backend.Fresh rule,
 * covering the consent checkbox, SMS-code login, WeChat login, the dialog for a mobile bound on
 * another device, and a server that is down. The helpers work through the real views. requestCode
 * types the fixed mobile number, taps the code button and polls the server's store until a code
 * exists. login types a code and taps the login button. Most tests call agree first, because login
 * without consent never reaches the server. Asynchronous results are read only by Backend.await
 * polling on activity state, toasts, dialogs or the server's hit log.
 */
package com.seltalia.hplanet.ui

import android.app.Dialog
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.seltalia.backend.BackendServer
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.manager.ConfigHolder
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.ui.activitys.WxLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The rule is exposed through a public getter because JUnit only reads rules from public
     * members; each test gets its own fresh backend.
     */
    @get:Rule
    val backend = Backend.Fresh()
    /**
     * A getter rather than a stored value, so it always reads the server of the rule instance
     * running the current test.
     */
    private val server get() = backend.server
    private lateinit var activity: WxLoginActivity
    private val mobile = "13800001234"

    @Before
    fun setUp() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // any helper looks them up.
        activity = Robolectric.buildActivity(WxLoginActivity::class.java).setup().get()
    }

    /**
     * Clicks the agreement checkbox; a second call in the same test would untick it again.
     */
    private fun agree() = activity.findViewById<CheckBox>(R.id.cb_agree).performClick()

    private fun requestCode(): String {
        activity.findViewById<EditText>(R.id.et_mobile).setText(mobile)
        activity.findViewById<android.view.View>(R.id.btn_get_code).performClick()
        // The code appears in the store asynchronously, so this polls before the return line reads
        // the same store.
        Backend.await("the SMS code") { server.store.smsCode(mobile) != null }
        return server.store.smsCode(mobile)
    }

    private fun login(code: String) {
        activity.findViewById<EditText>(R.id.et_code).setText(code)
        activity.findViewById<android.view.View>(R.id.btn_login).performClick()
    }

    @Test
    fun agreeingStartsTheThirdPartySdksAndLoginWithTheSmsCodeSavesTheUser() {
        assertFalse(UserManager.getInstance().hasTempUser())
        var sdkStarts = 0
        // Counts invocations of the mediation SDK's setting-config callback; the test expects
        // exactly one while agree runs.
        val callback = GMSettingConfigCallback { sdkStarts++ }
        GMMediationAdSdk.registerConfigCallback(callback)
        agree()
        // Unregistered right after agreeing, so later SDK activity cannot change the count.
        GMMediationAdSdk.unregisterConfigCallback(callback)
        // The default passed is true, so a false result means agreeing wrote the flag as false
        // rather than leaving it absent.
        assertFalse(ConfigHolder.getInstance().getBoolean("loan_permission_flag", true))
        assertEquals(1, sdkStarts)

        login(requestCode())
        // Success is detected by the activity finishing.
        Backend.await("login") { activity.isFinishing }
        assertTrue(UserManager.getInstance().hasTempUser())
        assertEquals(mobile, UserManager.getInstance().mobile)
    }

    @Test
    fun loginWithoutAgreeingIsRefused() {
        activity.findViewById<EditText>(R.id.et_mobile).setText(mobile)
        // agree is not called, so the checkbox stays unticked; the code is arbitrary because the
        // request must not reach the server.
        login("123456")
        assertEquals(activity.getString(R.string.agree_first), ShadowToast.getTextOfLatestToast())
        // Checks the hit log by path prefix, showing that the refusal happens on the client.
        assertTrue(server.hits().none { it.startsWith("/api/loginByMobile") })
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        agree()
        requestCode()
        // A code other than the one the server issued; the server's error text is expected
        // verbatim as the latest toast.
        login("000000")
        Backend.await("the error toast") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(UserManager.getInstance().hasTempUser())
    }

    @Test
    fun aMobileBoundOnAnotherDeviceIsBoundAfterTheDialog() {
        // Seeds an existing account with the same mobile but a different device, which leads to
        // the bind dialog instead of a direct login.
        val other = server.store.newUser()
        other.mobile = mobile
        other.nickName = "老用户"
        other.device = "another-phone"
        agree()
        login(requestCode())
        Backend.await("the bind dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming the dialog performs the bind login; the user id saved afterwards must be the
        // seeded account's pk_id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.await("the bind login") { activity.isFinishing }
        assertEquals(other.pk_id.toString(), UserManager.getInstance().userId)
        // The device upload is awaited separately, after the activity has finished.
        Backend.await("the device upload") { server.hits().any { it.startsWith("/api/uploadDeviceInfo") } }
    }

    @Test
    fun wechatLoginSavesTheUserAndUploadsTheDevice() {
        agree()
        activity.findViewById<android.view.View>(R.id.btn_wx_login).performClick()
        Backend.await("login") { activity.isFinishing }
        // The only check on the WeChat identity is the wx_ prefix of the saved openid.
        assertTrue(UserManager.getInstance().wxOpenid.startsWith("wx_"))
        Backend.await("the device upload") { server.hits().any { it.startsWith("/api/uploadDeviceInfo") } }
    }

    @Test
    fun aServerThatIsDownShowsTheErrorAndHidesLoading() {
        agree()
        // Stopped after agree, so the consent step completes and only the login request fails.
        BackendServer.stopRunning()
        activity.findViewById<EditText>(R.id.et_mobile).setText(mobile)
        login("123456")
        // Read right after the click, before the failure arrives, so this is the loading dialog
        // that login opened.
        val loading: Dialog = ShadowDialog.getLatestDialog()
        Backend.await("the error toast") { ShadowToast.getTextOfLatestToast() == "网络连接失败，请检查网络" }
        // The loading dialog must be dismissed on failure, not left showing.
        assertFalse(loading.isShowing)
    }
}
