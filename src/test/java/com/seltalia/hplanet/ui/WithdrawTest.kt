package com.seltalia.hplanet.ui

import android.widget.EditText
import com.seltalia.backend.BackendServer
import com.seltalia.backend.Store
import com.seltalia.hplanet.Backend
import com.seltalia.hplanet.R
import com.seltalia.hplanet.manager.UserManager
import com.seltalia.hplanet.mvp.model.UserBean
import com.seltalia.hplanet.ui.activitys.BindMobileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The withdraw job against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    private lateinit var server: BackendServer
    private lateinit var user: Store.User
    private val mobile = "13800001234"

    @Before
    fun setUp() {
        server = Backend.start()
        user = server.store.newUser()
        user.coin = 5000
        user.mobile = mobile
        saveUser()
    }

    @After
    fun tearDown() {
        Backend.start()
    }

    private fun saveUser() {
        UserManager.getInstance().saveUser(UserBean().apply {
            token = user.token
            consumer.pk_id = user.pk_id
            consumer.mobile = user.mobile
        })
    }

    @Test
    fun bindingAMobileWithTheSmsCodeStoresItOnTheAccount() {
        user.mobile = null
        saveUser()
        val activity = Robolectric.buildActivity(BindMobileActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_mobile).setText(mobile)
        activity.findViewById<android.view.View>(R.id.btn_get_code).performClick()
        Backend.await("the SMS code") { server.store.smsCode(mobile) != null }
        activity.findViewById<EditText>(R.id.et_code).setText(server.store.smsCode(mobile))
        activity.findViewById<android.view.View>(R.id.btn_bind).performClick()
        Backend.await("the bind") { activity.isFinishing }
        assertEquals(mobile, user.mobile)
        assertEquals(mobile, UserManager.getInstance().mobile)
    }
}
