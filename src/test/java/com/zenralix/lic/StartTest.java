package com.zenralix.lic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.PreferencesUtil;

/** Issue 5: the start from WelcomeActivity, the guide, the agreement and the home screen. */
public class StartTest extends AppTest {

	@After
	public void noUpdate() {
		state.setVersion("0", null, 0, null);
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** J1: a newer version is offered; "否" on an optional update goes on to the guide after 3 s. */
	@Test
	public void newerVersionIsOfferedAndDeclining() {
		state.setVersion("9.0", "http://127.0.0.1/lic.apk", 0, "发现新版本 9.0");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		Dialog dialog = waitForDialog("发现新版本 9.0");
		dialog.findViewById(R.id.btn_cancel).performClick();
		later(3);
		assertEquals(NavigatorActivity.class.getName(), started(waitForStart(welcome)));
		assertTrue(welcome.isFinishing());
	}

	/** J1 without a network: a toast, then on to the guide after 3 s. */
	@Test
	public void noNetworkStillGoesOn() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WelcomeActivity welcome = start(WelcomeActivity.class);
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
		assertEquals(NavigatorActivity.class.getName(), started(waitForDelayedStart(welcome)));
	}

	/** J1: "是" opens the download address. */
	@Test
	public void acceptingOpensTheDownloadAddress() {
		state.setVersion("9.0", "http://127.0.0.1/lic.apk", 0, "发现新版本");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		waitForDialog("发现新版本").findViewById(R.id.btn_sure).performClick();
		Intent view = waitForStart(welcome);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/lic.apk", view.getDataString());
	}

	/** J1: declining a compulsory update closes the app. */
	@Test
	public void decliningACompulsoryUpdateExits() {
		state.setVersion("9.0", "http://127.0.0.1/lic.apk", 1, "必须更新");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		waitForDialog("必须更新").findViewById(R.id.btn_cancel).performClick();
		later(3);
		assertTrue(welcome.isFinishing());
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
	}

	/** J1 without an update, then J2: the three-page guide; its last button records isFirst and opens Home. */
	@Test
	public void firstRunShowsTheGuideThenHome() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		Intent guide = waitForDelayedStart(welcome);
		assertEquals(NavigatorActivity.class.getName(), started(guide));
		assertEquals("NAVIGATOR", guide.getStringExtra("TYPE"));

		NavigatorActivity navigator = Robolectric.buildActivity(NavigatorActivity.class, guide).setup().get();
		ViewPager pager = view(navigator, R.id.vp_nav_navigator);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		navigator.findViewById(R.id.btn).performClick();
		assertEquals(HomeActivity.class.getName(), started(waitForStart(navigator)));
		assertTrue(PreferencesUtil.getPreferences(navigator, "isFirst", false));

		// the next start skips the guide
		WelcomeActivity again = start(WelcomeActivity.class);
		assertEquals(HomeActivity.class.getName(), started(waitForDelayedStart(again)));
	}

	/** J2 from Home's GAIN icon: the four-page merchant guide; its last button opens the agreement. */
	@Test
	public void gainGuideOpensTheAgreement() {
		NavigatorActivity guide = start(NavigatorActivity.class, "TYPE", "GAIN");
		ViewPager pager = view(guide, R.id.vp_nav_navigator);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		guide.findViewById(R.id.btn).performClick();
		Intent notice = waitForStart(guide);
		assertEquals(GainNoticeActivity.class.getName(), started(notice));
		assertEquals("GAIN", notice.getStringExtra("TYPE"));
		assertTrue(guide.isFinishing());
		assertFalse(PreferencesUtil.getPreferences(guide, "isFirst", false));
	}

	/** J3: the merchant agreement comes from the backend; agreeing opens the merchant form. */
	@Test
	public void agreementIsShownAndAgreeingGoesOn() {
		state.setAgreement("1", "<p>入驻协议正文</p>");
		GainNoticeActivity notice = start(GainNoticeActivity.class, "TYPE", "GAIN");
		WebView web = view(notice, R.id.wv_notice);
		waitFor(() -> shadowOf(web).getLastLoadData() != null);
		assertEquals("<p>入驻协议正文</p>", shadowOf(web).getLastLoadData().data);
		assertEquals(notice.getString(R.string.gain_title), ((TextView) view(notice, R.id.tv_title)).getText().toString());
		click(notice, R.id.tv_agree);
		assertEquals(MerchantPublishActivity.class.getName(), started(shadowOf(notice).getNextStartedActivity()));
	}

	/** J4: the home screen shows the city and a page per ad picture of the backend, with the picture it fetched. */
	@Test
	public void homeShowsCityAndAdsFromTheBackend() throws Exception {
		String url = storedPng(40, 20);
		state.addAd("开业大酬宾", "全场八折", Collections.singletonList(url));

		HomeActivity home = start(HomeActivity.class);
		assertEquals(BaseApplication.cityBean.getCity(), ((TextView) view(home, R.id.tv_city_name)).getText().toString());
		ViewPager pager = view(home, R.id.vp);
		waitFor(() -> pager.getAdapter() != null);
		List<String> urls = state.getAds().stream().flatMap(ad -> ad.imgPaths.stream()).collect(Collectors.toList());
		assertEquals(urls.size(), pager.getAdapter().getCount());
		// ads of other tests come first: turn to this picture's page (ImageManagerUtil tags a view with its url)
		pager.setCurrentItem(urls.indexOf(url));
		ImageView[] ad = new ImageView[1];
		waitFor(() -> (ad[0] = (ImageView) pager.findViewWithTag(url)) != null);
		waitFor(() -> ad[0].getDrawable() instanceof TransitionDrawable);
		assertEquals(40, ((BitmapDrawable) ((TransitionDrawable) ad[0].getDrawable()).getDrawable(1)).getBitmap().getWidth());
	}

	/** The picture loader: a late reply leaves a view reused for a cached picture or none alone; a sized picture is a thumbnail though the full one is cached. */
	@Test
	public void pictureLoaderKeepsReusedViewsAndThumbnails() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImageView first = new ImageView(app), reused = new ImageView(app), sized = new ImageView(app), none = new ImageView(app);
		String cached = storedPng(30, 30);
		ImageLoaderUtil.display(app, cached, first);
		waitFor(() -> first.getDrawable() instanceof TransitionDrawable);
		ImageLoaderUtil.display(app, storedPng(40, 20), reused);
		ImageLoaderUtil.display(app, cached, reused);
		ImageLoaderUtil.display(app, cached, sized, 10, 10);
		ImageLoaderUtil.display(app, storedPng(20, 20), none);
		ImageLoaderUtil.display(app, "", none); // a row without a picture: its earlier load lands elsewhere
		Drawable loading = sized.getDrawable();
		waitFor(() -> sized.getDrawable() != loading); // the loader answers one at a time: the late reply came first
		assertEquals(10, bitmap(sized).getWidth());
		assertSame(bitmap(first), bitmap(reused));
		assertEquals(R.drawable.recuit_img, shadowOf(none.getDrawable()).getCreatedFromResId());
	}

	static Bitmap bitmap(ImageView view) {
		Drawable shown = view.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) view.getDrawable()).getDrawable(1) : view.getDrawable();
		return ((BitmapDrawable) shown).getBitmap();
	}

	/** J4: each icon and the city open their screens; personal centre and merchant entry by whether one is signed in. */
	@Test
	public void eachIconOpensItsScreen() {
		HomeActivity home = start(HomeActivity.class);
		Object[][] icons = { { R.id.ll_city, MapActivity.class, "HOME" }, { R.id.iv_cart, CartActivity.class, null },
				{ R.id.iv_nearby_merchant, MerchantActivity.class, null }, { R.id.iv_rim_info, RimInfoActivity.class, null },
				{ R.id.iv_auction, AuctionActivity.class, null }, { R.id.iv_ad, AdActivity.class, null },
				{ R.id.iv_gain, NavigatorActivity.class, "GAIN" }, { R.id.iv_personal_center, LoginActivity.class, "HOME" },
				{ R.id.iv_merchant_entry, MerchantLoginActivity.class, "HOME" },
				{ R.id.iv_personal_center, PersonalCenterActivity.class, null, "signed in" },
				{ R.id.iv_merchant_entry, MerchantCenterActivity.class, null, "signed in" } };
		for (Object[] icon : icons) {
			BaseApplication.is_login = BaseApplication.is_seller_login = icon.length > 3;
			click(home, (Integer) icon[0]);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) icon[1]).getName(), started(next));
			assertEquals(icon[2], next.getStringExtra("TYPE"));
			assertEquals(icon[2] == null ? 0 : 1, next.getExtras() == null ? 0 : next.getExtras().size());
		}
	}
}
