package com.galbedex.sm.ui

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.galbedex.base.UserSessionManager
import com.galbedex.base.bindView
import com.galbedex.base.dao.DaoManager
import com.galbedex.base.dao.GenericOrmDao
import com.galbedex.base.dao.entity.SmScreenAdvert
import com.galbedex.base.net.http.BackgroundTask2
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.presenter.PresenterManager
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseViewImpl
import com.galbedex.comment.util.PermissionUtil
import com.galbedex.sm.R
import com.galbedex.sm.listeners.LaunchImageService
import com.galbedex.sm.presenter.LoginPresenter
import com.galbedex.sm.ui.views.home.MainFragmentActivity
import com.galbedex.sm.utils.ShortcutUpdateUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.sql.SQLException
import java.util.concurrent.TimeUnit

class WelcomeActivity : BaseActivity<BasePresenter<IBaseViewImpl>>() {

    /**
     * Filled as a side effect of reading adUrlFromLocal, which takes the first stored advert row.
     * The ad click handler later reads its title and weburl.
     */
    private var smScreenAdvert: SmScreenAdvert? = null

    /**
     * Holds the skip-countdown subscription. It is disposed on skip, on ad click and in onDestroy,
     * so that onComplete cannot start MainFragmentActivity a second time after the activity has
     * already navigated away.
     */
    private var adSub: Disposable? = null

    /**
     * Seconds the ad stays on screen. It keeps 3 unless the stored advert has a non-zero time.
     */
    private var showADTime = 3

    val welcome_ad_iv: ImageView by bindView(R.id.welcome_ad_iv)

    val welcome_step_btn: Button by bindView(R.id.welcome_step_btn)


    override fun getStatusBarColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.welcome_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setCanThisViewSwipeOut(false)
        super.onCreate(savedInstanceState)
    }


    /**
     * Left empty so the back key does nothing while the splash runs.
     */
    override fun onBackPressed() {
    }

    override fun initViewsAndEvents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The skip button stays hidden until an ad image has actually loaded; only
        // startToMainActivity(true) makes it visible.
        welcome_step_btn.setVisibility(View.GONE)

        checkPermissionsThenStart()

    }

    /**
     * Runs the one-time shortcut setup, then takes one of two paths. With a stored login user it
     * starts the init service and goes to the ad. Without one it asks for READ_PHONE_STATE, logs
     * in, and goes to the ad either way.
     */
    private fun checkPermissionsThenStart() {
        ensureQuickSetup()
        val loginUser = getLoginUser()
        if (loginUser != null) {
            UserSessionManager.startInitService(this)
            showAdOrStart()

        } else {
            val goNext = object : Runnable {
                override fun run() {
                    var lp = PresenterManager.getInstance().getPresenter(LoginPresenter::class.java) as LoginPresenter
                    lp.login(this@WelcomeActivity, object : Runnable {
                        override fun run() {
                            // showAdOrStart runs before the login result is checked. Navigation to
                            // the main screen proceeds even when login fails; the failure only
                            // adds a toast, and the init service is started only on success.
                            showAdOrStart()
                            val loginUser = getLoginUser()
                            if (loginUser == null) {
                                Toast.makeText(this@WelcomeActivity, "登录失败", Toast.LENGTH_SHORT).show()
                            } else {
                                UserSessionManager.startInitService(this@WelcomeActivity)
                            }
                        }
                    })
                }
            }
            // The same callback runs whether the permission is granted or denied
            PermissionUtil.requestPermission(this, goNext, goNext, Manifest.permission.READ_PHONE_STATE)


        }
    }


    /**
     * adUrlFromLocal must be read before the branch below. Its getter also sets smScreenAdvert and
     * showADTime, which the click handler and the countdown depend on. An empty or null URL skips
     * the ad and opens the main screen after the fixed 1500 ms delay.
     */
    private fun showAdOrStart() {
        val adUrl = adUrlFromLocal
        startLaunchService()

        if (TextUtils.isEmpty(adUrl)) {
            startToMainActivity(false)
        } else {
            welcome_ad_iv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Clickability is turned off at the first tap to block repeats. If weburl is
                    // null, nothing else happens and the image stays unclickable.
                    welcome_ad_iv.setClickable(false)

                    if (smScreenAdvert?.weburl != null) {
                        // MainFragmentActivity is started before the web page. Closing the web
                        // page then returns to the main screen instead of this finished splash.
                        val intent = Intent(this@WelcomeActivity, MainFragmentActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        ActivityRoute.startWebViewActivity(this@WelcomeActivity, smScreenAdvert?.title, smScreenAdvert?.weburl, -1)
                        finish()
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        // Stops the countdown so its onComplete does not launch
                        // MainFragmentActivity again.
                        adSub?.dispose()
                    }
                }
            })
            val task = object : BackgroundTask2<Int>(1, TimeUnit.SECONDS) {
                // The returned value is ignored; onNext only uses the emission as the signal to
                // begin loading the image.
                override fun doSomethingBackground(): Int {
                    return 0
                }

                override fun onNext(integer: Int?) {
                    ImageLoader.getInstance().load(this@WelcomeActivity, adUrl, 0,
                            object : GlideDrawableImageViewTarget(welcome_ad_iv) {
                                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                    super.onLoadFailed(e, errorDrawable)
                                    // A failed image load falls back to the same delayed start as
                                    // having no ad.
                                    startToMainActivity(false)
                                }

                                override fun onResourceReady(resource: GlideDrawable, animation: GlideAnimation<in GlideDrawable>?) {
                                    welcome_ad_iv.setImageDrawable(resource)
                                    welcome_ad_iv.setVisibility(View.VISIBLE)
                                    // Fades the image from transparent to opaque over 300 ms with
                                    // a linear curve. FillAfter and the explicit setAlpha(1f) in
                                    // onAnimationEnd keep it fully visible afterwards.
                                    val anim = AlphaAnimation(0f, 1f)
                                    anim.setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationStart(animation: Animation) {

                                        }

                                        override fun onAnimationEnd(animation: Animation) {

                                            welcome_ad_iv.setAlpha(1f)
                                        }

                                        override fun onAnimationRepeat(animation: Animation) {

                                        }
                                    })
                                    anim.setDuration(300)
                                    anim.setFillAfter(true)
                                    anim.setInterpolator(LinearInterpolator())
                                    welcome_ad_iv.startAnimation(anim)
                                    // Called right after the fade starts, so the skip button and
                                    // countdown appear at the same moment as the image.
                                    startToMainActivity(true)
                                }
                            })
                }

            }
            task.execute()
        }
    }

    private fun startLaunchService() {
        startService(Intent(this, LaunchImageService::class.java))
    }

    /**
     * With false, MainFragmentActivity opens after a fixed 1500 ms delay. With true, it opens when
     * the user presses skip or when the countdown ends, whichever comes first.
     */
    private fun startToMainActivity(isShowAd: Boolean) {
        if (!isShowAd) {
            // Posting on the view runs the navigation on the main thread after the delay.
            welcome_ad_iv.postDelayed(object : Runnable {
                override fun run() {
                    val intent = Intent(this@WelcomeActivity, MainFragmentActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }, 1500)
        } else {
            welcome_step_btn.setVisibility(View.VISIBLE)
            welcome_step_btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Disabled at the first press so a double tap cannot start the main screen
                    // twice.
                    welcome_step_btn.setEnabled(false)
                    val intent = Intent(this@WelcomeActivity, MainFragmentActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    adSub?.dispose()
                }
            })
            // Counts down from showADTime to 0, one tick per second
            Observable.interval(0, 1, TimeUnit.SECONDS).take((showADTime + 1).toLong()).map(object : Function<Long, Long> {
                override fun apply(aLong: Long): Long {

                    return showADTime - aLong
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SimpleSubscriber<Long>() {

                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            // Saving the Disposable here is what lets the skip button, the ad
                            // click and onDestroy cancel the countdown.
                            adSub = d
                        }

                        fun showCountdown(l: Long?) {
                            welcome_step_btn.setText("跳过 " + l + " s")
                        }

                        override fun onNext(l: Long) {
                            showCountdown(l)
                        }

                        // Reached only if the countdown was not disposed first. Skip and ad click
                        // both dispose adSub, so only one of the three paths navigates.
                        override fun onComplete() {
                            val intent = Intent(this@WelcomeActivity, MainFragmentActivity::class.java)
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            finish()
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        }
                    })
        }
    }


    /**
     * Returns "" when the table is empty, has no first row, or the query throws SQLException. It
     * returns null when the row's localUrl is null. showAdOrStart treats both the same through
     * TextUtils.isEmpty.
     */
    private val adUrlFromLocal: String?
        get() {
            var adUrl: String? = ""
            try {
                val smScreenAdvertDao = GenericOrmDao(helper.smScreenAdvertDao)
                val smScreenAdverts = smScreenAdvertDao.queryAll()
                if (smScreenAdverts != null && !smScreenAdverts.isEmpty()) {
                    smScreenAdvert = smScreenAdverts[0]
                    if (smScreenAdvert != null) {
                        // A stored time of 0 means "use the default", so showADTime keeps its
                        // current value (3). Any other value, for example 5, replaces it and gives
                        // a 5-4-3-2-1-0 countdown.
                        showADTime = if (smScreenAdvert!!.time == 0) showADTime else smScreenAdvert!!.time
                        adUrl = smScreenAdvert?.localUrl
                    }
                }
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            return adUrl
        }


    override fun onDestroy() {
        // Cancels a running countdown so it cannot start MainFragmentActivity after this activity
        // is destroyed.
        adSub?.dispose()
        super.onDestroy()

    }

    /**
     * Runs the shortcut step at most once. The "create_quick" key is set after the check, even
     * when a shortcut already existed. If anything throws before enableKey, the key stays unset
     * and the step is retried on the next launch. The exception is swallowed so startup continues.
     */
    private fun ensureQuickSetup() {
        try {
            val m = DaoManager.getSyhcDao(this)
            val tag = "create_quick"
            if (!m.isKeyEnabled(helper.syhcDao, tag)) {
                val shortcutUtils = ShortcutUpdateUtils()
                if (!shortcutUtils.isShortcutExists(this)) {
                    shortcutUtils.createShortcut(this)
                }
                m.enableKey(helper.syhcDao, tag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
