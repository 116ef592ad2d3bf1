/*
 * Robolectric tests of the seller's product screens: the password gate, the on-sale and off-sale
 * lists, and the publish and edit form with its picture strip fed by the device picture picker.
 * Helpers encode small one-colour PNGs with ImageIO, write them to the DCIM folder where the
 * picker grid lists them by path, or store them on the backend and read the stored bytes back
 * through the id in the URL. product() seeds state.products with fixed prices and an on-sale flag,
 * so the tests can see which fields a save changed. Each test drives the screens, then asserts on
 * both the views and the backend maps.
 */
package com.zenralix.lic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralix.backend.Backend;

/** Issue 9: my products on and off sale, adding and editing a product, pictures from the device. */
public class ProductTest extends AppTest {

	/** A small PNG of one colour. */
	static byte[] png(int rgb) throws Exception {
		// An 8 by 8 image filled pixel by pixel with one RGB value, enough for a valid, small PNG.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A picture on the device (DCIM), written now. */
	static File devicePicture(String name, int rgb) throws Exception {
		// mkdirs because the public DCIM folder may not exist yet; the picker grid lists files by
		// absolute path, which choosePictures matches on.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		File file = new File(dcim, name);
		Files.write(file.toPath(), png(rgb));
		return file;
	}

	/** A picture stored on the backend. */
	static String storedPicture(int rgb) throws Exception {
		// The URL is the upload path plus the stored id plus ".png", the shape served() parses.
		return backend.url(Backend.UPLOAD + state.storeImage(png(rgb)) + ".png");
	}

	static byte[] served(String address) {
		// Keeps the digits between the last slash and the trailing ".png", e.g. ".../42.png" gives
		// 42; a URL not in that shape is left as is, so parseLong throws.
		return state.getImage(Long.parseLong(address.replaceAll(".*/(\\d+)\\.png$", "$1")));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	/** Starts the activity of an intent. */
	static <T extends Activity> T follow(Intent intent, Class<T> type) {
		// Checks the intent targets the expected class, then builds the activity from it through
		// setup, because Robolectric records started intents without launching them.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the strip's add tile and chooses these device pictures on UploadImgActivity. */
	static void choosePictures(Activity form, String type, File... pictures) {
		LinearLayout strip = view(form, R.id.toolbar_items);
		// Child 0 is the add tile; counting first lets the wait below check that exactly one tile
		// was added per chosen picture.
		int before = strip.getChildCount();
		strip.getChildAt(0).performClick();
		Intent intent = waitForStart(form);
		// The form tells the picker which kind of picture it wants through the TYPE extra, and the
		// caller's value must match.
		assertEquals(type, intent.getStringExtra("TYPE"));
		UploadImgActivity upload = follow(intent, UploadImgActivity.class);
		GridView grid = view(upload, R.id.gridview);
		for (File picture : pictures) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (picture.getAbsolutePath().equals(grid.getAdapter().getItem(i))) {
					// Every grid item whose path equals the file is clicked; a null view is passed
					// because the grid's own click handling needs only the position.
					grid.performItemClick(null, i, i);
				}
			}
		}
		click(upload, R.id.iv_attention);
		waitFor(() -> strip.getChildCount() == before + pictures.length);
	}

	/** Waits until every picture of the strip from this child on has loaded (and is cached). */
	static void picturesLoaded(LinearLayout strip, int from) {
		waitFor(() -> {
			for (int i = from; i < strip.getChildCount(); i++) {
				// A loaded picture is shown through a TransitionDrawable fade-in, so that drawable
				// type is the sign that loading has finished.
				if (!(((ImageView) strip.getChildAt(i).findViewById(R.id.imageview)).getDrawable() instanceof TransitionDrawable)) {
					return false;
				}
			}
			return true;
		});
	}

	static Map<String, Object> product(Map<String, Object> seller, String name, boolean onSale, String... pictures) {
		Map<String, Object> product = new LinkedHashMap<>();
		String sn = String.valueOf(state.nextId());
		List<Map<String, Object>> images = new ArrayList<>();
		for (String picture : pictures) {
			Map<String, Object> image = new LinkedHashMap<>();
			image.put("thumbnail", picture);
			images.add(image);
		}
		// The pairs go into the LinkedHashMap in table order; price 20, cost 30 and marketPrice 25
		// are the values the tests later check for changes.
		for (Object[] pair : new Object[][] { { "sn", sn }, { "name", name }, { "introduction", name + "介绍" }, { "cost", "30" },
				{ "marketPrice", "25" }, { "price", "20" }, { "image", "" }, { "thumbnail", "" }, { "freightType", "1" },
				{ "postageDes", "包邮" }, { "appProductImages", images }, { "sellerId", seller.get("id") },
				{ "sellerName", seller.get("name") }, { "_marketable", onSale } }) {
			product.put((String) pair[0], pair[1]);
		}
		state.products.put(sn, product);
		return product;
	}

	private static View row(ListView list, int position) {
		// A fresh row view from the adapter, not attached to the list; position 0 is not a product
		// row, so products start at 1.
		return list.getAdapter().getView(position, null, list);
	}

	/** M14: the password gate opens my products; one is taken off sale, then put on sale again from the other tab. */
	@Test
	public void productsGoOffSaleAndBackOn() {
		Map<String, Object> seller = signedInSeller("13800009101", "九号商品店");
		Map<String, Object> tea = product(seller, "绿茶", true);
		Map<String, Object> blackTea = product(seller, "红茶", false);
		PasswordAccreditActivity gate = start(PasswordAccreditActivity.class, "TYPE", "MYPRODUCT");
		type(gate, R.id.et_psw, "123456");
		click(gate, R.id.iv_next_step);
		MyProductActivity products = follow(waitForStart(gate), MyProductActivity.class);
		ListView up = view(products, R.id.product_listview_up);
		ListView down = view(products, R.id.product_listview_down);
		// Each list counts two entries besides its products, so 3 means one product on sale.
		waitFor(() -> up.getAdapter().getCount() == 1 + 1 + 1);
		View first = row(up, 1);
		assertEquals("绿茶", ((TextView) first.findViewById(R.id.tv_product_name)).getText().toString());
		assertEquals("￥20", ((TextView) first.findViewById(R.id.tv_price)).getText().toString());

		first.findViewById(R.id.btn).performClick();
		waitForToast("商品下架成功");
		// After the change, 2 on sale means none left there and 4 off sale means both products.
		waitFor(() -> up.getAdapter().getCount() == 2 && down.getAdapter().getCount() == 2 + 2);
		assertEquals(false, tea.get("_marketable"));

		click(products, R.id.radio_soldout);
		assertEquals(View.VISIBLE, down.getVisibility());
		View newest = row(down, 1);
		assertEquals("红茶", ((TextView) newest.findViewById(R.id.tv_product_name)).getText().toString());
		newest.findViewById(R.id.btn).performClick();
		waitForToast("商品上架成功");
		// 3 and 3 leaves one product in each list.
		waitFor(() -> up.getAdapter().getCount() == 3 && down.getAdapter().getCount() == 3);
		assertEquals(true, blackTea.get("_marketable"));

		// Tapping an off-sale row opens the form in UPDATE mode for a product that exists on the
		// backend.
		down.performItemClick(row(down, 1), 1, 1);
		Intent edit = waitForStart(products);
		assertEquals("UPDATE", edit.getStringExtra("TYPE"));
		assertTrue(state.products.containsKey(edit.getStringExtra("SN")));
		click(products, R.id.iv_attention);
		assertEquals("ADD", waitForStart(products).getStringExtra("TYPE"));
	}

	/** M15 and pictures: two device pictures are chosen, one removed again; the product keeps the other. */
	@Test
	@SuppressWarnings("unchecked")
	public void addingAProductWithPictures() throws Exception {
		Map<String, Object> seller = signedInSeller("13800009102", "九号新品店");
		File red = devicePicture("red9.png", 0xff0000);
		File blue = devicePicture("blue9.png", 0x0000ff);
		PublishProductActivity form = start(PublishProductActivity.class, "TYPE", "ADD");
		choosePictures(form, "9", red, blue);
		LinearLayout strip = view(form, R.id.toolbar_items);
		// Child 1 is the first chosen picture (red); removing it leaves the add tile and the blue
		// tile.
		View redTile = strip.getChildAt(1);
		redTile.findViewById(R.id.iv_del).performClick();
		waitFor(() -> strip.getChildCount() == 2);

		click(form, R.id.iv_attention);
		// The empty name is the first field the form checks.
		waitForToast("\u5546\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		// The name and description hold characters such as & and %, so the assertion below checks
		// they are saved unchanged.
		type(form, R.id.et_product_name, "桂花糕 & 茶");
		type(form, R.id.et_member_price, "18.5");
		type(form, R.id.et_original_price, "30");
		type(form, R.id.et_discount_price, "25");
		type(form, R.id.et_product_describe, "现做 100%");
		click(form, R.id.iv_attention);
		waitForToast("商品发布成功");
		assertTrue(form.isFinishing());
		Map<String, Object> product = state.products.values().stream()
				.filter(p -> seller.get("id").equals(p.get("sellerId"))).findFirst().get();
		// Member price is saved as price, original price as cost and discount price as
		// marketPrice; the product is on sale at once and carries the seller's name.
		assertEquals("桂花糕 & 茶|现做 100%|18.5|30|25|九号新品店|true", String.join("|", (String) product.get("name"),
				(String) product.get("introduction"), (String) product.get("price"), (String) product.get("cost"),
				(String) product.get("marketPrice"), (String) product.get("sellerName"), "" + product.get("_marketable")));
		List<Map<String, Object>> images = (List<Map<String, Object>>) product.get("appProductImages");
		assertEquals(1, images.size());
		// Only the blue picture remains, and the stored bytes must equal the device file's bytes.
		assertArrayEquals(Files.readAllBytes(blue.toPath()), served((String) images.get(0).get("thumbnail")));
	}

	/** M15: editing a product shows its form and pictures, one is removed; the saved edit is confirmed (209) and the screen closes. */
	@Test
	@SuppressWarnings("unchecked")
	public void editingAProduct() throws Exception {
		Map<String, Object> seller = signedInSeller("13800009103", "九号老店");
		Map<String, Object> cake = product(seller, "月饼", true, storedPicture(0x00ff00), storedPicture(0xff00ff));
		PublishProductActivity form = start(PublishProductActivity.class, "TYPE", "UPDATE", "SN", (String) cake.get("sn"));
		waitFor(() -> text(form, R.id.et_product_name).equals("月饼"));
		// The form fills from the product: price 20, cost 30, market price 25 and the
		// introduction.
		assertEquals("20|30|25|月饼介绍", String.join("|", text(form, R.id.et_member_price), text(form, R.id.et_original_price),
				text(form, R.id.et_discount_price), text(form, R.id.et_product_describe)));
		LinearLayout strip = view(form, R.id.toolbar_items);
		// Three children: the add tile plus the product's two stored pictures.
		waitFor(() -> strip.getChildCount() == 3);
		// Pictures must finish loading before one is removed, so no pending load lands on a tile
		// after it is gone.
		picturesLoaded(strip, 1);
		// Held to prove that after removing child 1 the second picture moves to position 1.
		View kept = strip.getChildAt(2);
		strip.getChildAt(1).findViewById(R.id.iv_del).performClick();
		waitFor(() -> strip.getChildCount() == 2 && strip.getChildAt(1) == kept);

		type(form, R.id.et_member_price, "22");
		click(form, R.id.iv_attention);
		waitForToast("商品修改成功");
		assertTrue(form.isFinishing());
		// Only the member price changed, and it is saved as price.
		assertEquals("22", cake.get("price"));
		List<Map<String, Object>> images = (List<Map<String, Object>>) cake.get("appProductImages");
		assertEquals(1, images.size());
		assertTrue(served((String) images.get(0).get("thumbnail")).length > 0);

		// A product of another seller, opened by its sn from this seller's session.
		Map<String, Object> other = product(state.newSeller("13800009104", "x"), "别家的", true);
		PublishProductActivity foreign = start(PublishProductActivity.class, "TYPE", "UPDATE", "SN", (String) other.get("sn"));
		waitFor(() -> text(foreign, R.id.et_product_name).equals("别家的"));
		click(foreign, R.id.iv_attention);
		waitForToast("该商品不存在");
		// The rejected save must leave the other seller's price at its seeded 20.
		assertEquals("20", other.get("price"));
	}
}
