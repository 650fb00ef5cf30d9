/*
 * Turns loosely typed HashMaps into bean objects for artisans, products, comments, filters,
 * banners, choices, messages, order add-ons and the home order state. All methods are static and
 * share no state. getNailObject hands each comment map to getCommentObject, and getChoiceObject
 * hands each product map to getProductObject. Two copying styles are mixed here. Appending ""
 * turns a missing key into the text "null", while a direct cast leaves null and throws
 * ClassCastException on a non-String value. List fields mostly follow one pattern: an empty list
 * becomes null, a list is converted item by item, and anything else leaves the field untouched.
 */
package com.rallelia.app.artisan.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class PPDataProvider {

	/**
	 * Callback contract with one success path, which carries a raw list, and one failure path,
	 * which carries a message and a numeric code.
	 */
	public interface OnDataListener {
		public void onSucceed(ArrayList list);

		public void onFail(String msg, int code);
	}

	/**
	 * Builds an MLYReason from the comment_star value and the tips list, and marks every tip
	 * unselected. An empty tips list sets tipses to null. A missing or non-list value leaves
	 * tipses as MLYReason initialises it, so callers must handle both cases.
	 */
	public static MLYReason getReasonObject(HashMap<String, Object> object) {
		MLYReason reason = new MLYReason();
		reason.comment_star = object.get("comment_star") + "";

		Object objList = object.get("tips");
		if (objList != null && objList instanceof ArrayList
				&& ((ArrayList) objList).size() == 0) {
			reason.tipses = null;
		} else if (objList instanceof ArrayList) {
			reason.tipses = new ArrayList<MLYTips>();
			ArrayList<HashMap<String, Object>> tipses = (ArrayList<HashMap<String, Object>>) objList;
			for (HashMap<String, Object> tips : tipses) {
				MLYTips categories = new MLYTips();
				// toString is called directly on the value, so a tip without an id throws
				// NullPointerException instead of yielding "null" like the other fields.
				categories.id = tips.get("id").toString();
				categories.tips = tips.get("tips") + "";
				categories.click = false;
				reason.tipses.add(categories);
			}
		}
		return reason;
	}

	/**
	 * Copies the scalar artisan fields as text and converts the image, photo, shop and comment
	 * lists. For input {"nickname": "A", "shop": []}, the result has nickname "A" and shops null,
	 * each other field copied above as text is set to "null", and product_price is left null.
	 */
	public static PPNail getNailObject(HashMap<String, Object> object) {
		PPNail nail = new PPNail();
		MLYShop shoplist = new MLYShop();
		ArrayList<PPComment> comment_list;
		comment_list = new ArrayList<PPComment>();
		nail.artisan_id = object.get("artisan_id") + "";
		nail.nickname = object.get("nickname") + "";
		nail.des = object.get("des") + "";
		nail.avatar = object.get("avatar") + "";
		nail.avg_price = object.get("avg_price") + "";
		nail.order_num = object.get("order_num") + "";
		nail.score = object.get("score") + "";
		nail.distance = String.valueOf(object.get("distance"));
		nail.is_i = object.get("is_i") + "";
		nail.is_s = object.get("is_s") + "";
		nail.is_v = object.get("is_v") + "";
		nail.grade = object.get("grade") + "";
		nail.skill = object.get("skill") + "";
		nail.star = object.get("star") + "";
		nail.is_service = object.get("is_service") + "";

		nail.comment_num = object.get("comment_num") + "";
		nail.special_des = object.get("special_des") + "";
		nail.is_fav = object.get("is_fav") + "";

		nail.prize_des = object.get("prize_des") + "";

		// An empty top_three_img list gives null, whereas an empty photo list below gives an empty
		// list. An absent or non-list value leaves either field null.
		Object objList = object.get("top_three_img");
		if (objList != null && objList instanceof ArrayList
				&& ((ArrayList) objList).size() == 0) {
			nail.imgs = null;
		} else if (objList instanceof ArrayList) {
			nail.imgs = new ArrayList<String>();
			ArrayList<String> imgs = (ArrayList<String>) objList;
			for (String img : imgs) {
				nail.imgs.add(img);
			}
		}

		Object picList = object.get("photo");
		if (picList != null && picList instanceof ArrayList
				&& ((ArrayList) picList).size() == 0) {
			nail.photos = new ArrayList<String>();
		} else if (picList instanceof ArrayList) {
			nail.photos = new ArrayList<String>();
			ArrayList<String> photos = (ArrayList<String>) picList;
			for (String photo : photos) {
				nail.photos.add(photo);
			}
		}

		Object shopList = object.get("shop");
		if (shopList != null && shopList instanceof ArrayList
				&& ((ArrayList) shopList).size() == 0) {
			nail.shops = null;
		} else if (shopList instanceof ArrayList) {
			nail.shops = new ArrayList<MLYShop>();
			ArrayList<HashMap<String, String>> shops = (ArrayList<HashMap<String, String>>) shopList;
			for (HashMap<String, String> shop : shops) {
				// each shop needs its own object
				shoplist = new MLYShop();
				// shop_id must be a decimal string. A missing, non-numeric or non-String value
				// throws NumberFormatException or ClassCastException and aborts the whole
				// conversion.
				shoplist.shop_id = Integer.parseInt(shop.get("shop_id"));
				shoplist.shop_name = shop.get("shop_name") + "";
				shoplist.address = shop.get("address") + "";

				nail.shops.add(shoplist);
			}
			// The empty-list case was caught above, so at least one shop exists here, and the
			// first one becomes the default mShop.
			nail.mShop = nail.shops.get(0);
		}

		// Copied only when the key is present, so product_price otherwise stays null; a non-String
		// value throws ClassCastException.
		if (object.containsKey("product_price")) {
			nail.product_price = (String) object.get("product_price");
		}

		Object commentList = object.get("comment");
		if (commentList != null && commentList instanceof ArrayList
				&& ((ArrayList) commentList).size() == 0) {
			nail.list_comments = null;
		} else if (commentList instanceof ArrayList) {
			// The raw comment maps are kept in comments, alongside the converted PPComment list in
			// list_comments. An empty list sets only list_comments to null.
			nail.comments = (ArrayList<HashMap<String, Object>>) commentList;
			for (HashMap<String, Object> comment : nail.comments) {
				PPComment object1 = new PPComment();
				object1 = getCommentObject(comment);
				comment_list.add(object1);
			}
			nail.list_comments = comment_list;
		}

		return nail;

	}

	/**
	 * Copies the product fields as text, keeps the photo list and tag maps as they are, and turns
	 * each detail map into an MLYDetail. Empty tag or detail lists become null, and absent ones
	 * leave the field null.
	 */
	public static PPProduct getProductObject(HashMap<String, Object> Detail) {

		PPProduct product = new PPProduct();
		ArrayList<MLYDetail> details_list = new ArrayList<MLYDetail>();

		product.product_id = Detail.get("product_id") + "";
		product.artisan_id = Detail.get("artisan_id") + "";
		product.suggest_artisan_id = Detail.get("suggest_artisan_id") + "";
		product.product_name = Detail.get("product_name") + "";
		product.price = Detail.get("price") + "";
		product.price_market = Detail.get("price_market") + "";
		product.img_cover = Detail.get("img_cover") + "";
		product.description = Detail.get("description") + "";
		product.tips = Detail.get("tips") + "";
		product.category_id = Detail.get("category_id") + "";
		product.work_time = Detail.get("work_time") + "";
		product.free_service_time = Detail.get("free_service_time") + "";
		product.keep_time = Detail.get("keep_time") + "";
		product.is_fav = Detail.get("is_fav") + "";
		product.trade_number = Detail.get("trade_number") + "";

		product.product_type = Detail.get("product_type") + "";

		// Cast without checks: an absent photo key gives null, and an empty list stays empty.
		product.photos = (ArrayList<String>) Detail.get("photo");

		Object tagList = Detail.get("tag");
		if (tagList != null && tagList instanceof ArrayList
				&& ((ArrayList) tagList).size() == 0) {
			product.tag = null;
		} else if (tagList instanceof ArrayList) {
			product.tag = (ArrayList<HashMap<String, String>>) tagList;
		}

		Object detailList = Detail.get("detail");
		if (detailList != null && detailList instanceof ArrayList
				&& ((ArrayList) detailList).size() == 0) {
			product.list_details = null;
		} else if (detailList instanceof ArrayList) {
			// As with comments in getNailObject, the raw detail maps stay in details while the
			// converted ones go to list_details.
			product.details = (ArrayList<HashMap<String, Object>>) detailList;
			for (HashMap<String, Object> detail : product.details) {
				MLYDetail detailObj = new MLYDetail();
				detailObj.title = detail.get("title") + "";
				detailObj.des = detail.get("des") + "";
				detailObj.img = detail.get("img") + "";
				detailObj.width = detail.get("witdh") + "";
				detailObj.height = detail.get("height") + "";
				details_list.add(detailObj);
			}
			product.list_details = details_list;
		}

		return product;
	}

	/**
	 * Copies every field by direct cast, so absent keys give null rather than "null", and any
	 * non-String value throws ClassCastException. photos is assigned only for a non-empty list;
	 * otherwise it keeps PPComment's own initial value.
	 */
	public static PPComment getCommentObject(HashMap<String, Object> object) {
		PPComment comment = new PPComment();

		comment.comment_id = (String) object.get("comment_id");
		comment.user_id = (String) object.get("user_id");
		comment.mobile = (String) object.get("mobile");
		comment.nickname = (String) object.get("nickname");
		comment.avatar = (String) object.get("avatar");
		comment.grade = (String) object.get("grade");
		comment.is_modified = (String) object.get("is_modified");

		comment.content = (String) object.get("content");
		comment.comment_star = (String) object.get("comment_star");
		comment.professional = (String) object.get("professional");
		comment.communication = (String) object.get("communication");
		comment.punctuality = (String) object.get("punctuality");
		comment.score = (String) object.get("score");
		comment.created_ts = (String) object.get("created_ts");

		comment.content = (String) object.get("content");

		ArrayList<String> photos = (ArrayList<String>) object.get("photo");
		if (photos != null && photos.size() > 0) {
			comment.photos = photos;
		}
		return comment;
	}

	/**
	 * Appends one MLYFilter per map to the caller's list without clearing it first, so calling
	 * twice with the same input duplicates the entries. Null or empty input adds nothing.
	 */
	public static void getFilterObject(
			ArrayList<HashMap<String, Object>> filterobject,
			ArrayList<MLYFilter> list) {
		if (filterobject != null && filterobject.size() > 0) {
			for (HashMap<String, Object> filter_tags : filterobject) {
				MLYFilter filter = new MLYFilter();
				filter.label_id = filter_tags.get("label_id") + "";
				filter.label_name = filter_tags.get("label_name") + "";
				filter.code = filter_tags.get("code") + "";
				filter.logo = filter_tags.get("logo") + "";
				filter.price_start = filter_tags.get("price_start") + "";
				filter.price_end = filter_tags.get("price_end") + "";

				if (filter != null) {
					list.add(filter);
				}
			}
		}
	}

	public static PPBanners getBannersObject(
			HashMap<String, Object> bannresobject) {
		PPBanners bannres = new PPBanners();

		bannres.title = (String) bannresobject.get("title");
		bannres.description = (String) bannresobject.get("description");
		bannres.url = (String) bannresobject.get("url");
		bannres.img_path = (String) bannresobject.get("img_path");
		bannres.type = (String) bannresobject.get("type");
		// param is stored uncast, unlike the other banner fields.
		bannres.param = bannresobject.get("param");
		return bannres;
	}

	/**
	 * Copies the suggestion fields by cast and converts each product map through getProductObject
	 * into choice.productList, in input order. A missing or empty product list adds nothing.
	 */
	public static MLYChoice getChoiceObject(
			HashMap<String, Object> choiceobject) {
		MLYChoice choice = new MLYChoice();
		choice.sug_name = (String) choiceobject.get("sug_name");
		choice.sug_date = (String) choiceobject.get("sug_date");
		choice.sug_id = (String) choiceobject.get("sug_id");
		choice.sug_type = (String) choiceobject.get("sug_type");
		ArrayList<HashMap<String, Object>> products = (ArrayList<HashMap<String, Object>>) choiceobject
				.get("product");
		if (products != null && products.size() > 0) {
			for (HashMap<String, Object> product : products) {
				PPProduct product_object = new PPProduct();
				product_object = getProductObject(product);
				choice.productList.add(product_object);
			}

		}
		return choice;
	}

	/**
	 * The map is typed String to String, so every field is a plain lookup, and absent keys give
	 * null.
	 */
	public static PPMessage getMessageObject(HashMap<String, String> message) {
		PPMessage obj = new PPMessage();

		obj.msg_id = message.get("msg_id");
		obj.msg_type = message.get("msg_type");
		obj.title = message.get("title");
		obj.content = message.get("content");
		obj.param = message.get("param");
		obj.is_read = message.get("is_read");
		obj.created_ts = message.get("created_ts");
		obj.read_ts = message.get("read_ts");

		return obj;
	}

	/**
	 * Uses direct casts as in getCommentObject: absent keys give null, and non-String values throw
	 * ClassCastException.
	 */
	public static PPOrderAdditionalBean getOrderAdditionalBean(
			HashMap<String, Object> additional) {
		PPOrderAdditionalBean bean = new PPOrderAdditionalBean();

		bean.order_id = (String) additional.get("order_id");
		bean.order_additional_id = (String) additional
				.get("order_additional_id");
		bean.title = (String) additional.get("title");
		bean.amount = (String) additional.get("amount");
		bean.work_time = (String) additional.get("work_time");
		bean.type = (String) additional.get("type");
		bean.stat = (String) additional.get("stat");
		bean.created_ts = (String) additional.get("created_ts");
		bean.updated_ts = (String) additional.get("updated_ts");
		return bean;
	}

	/**
	 * Returns null for null input. Otherwise the state map must be present, or reading style
	 * throws NullPointerException. is_service and style are cast to Integer, so those values must
	 * be integers. sec and order_id are copied only when state.param is a map that contains them;
	 * otherwise model.state.param is left untouched.
	 */
	public static MLYHomeModule getHomeOrderStateBean(
			HashMap<String, Object> obj) {
		if (obj == null) {
			return null;
		}
		MLYHomeModule model = new MLYHomeModule();
		model.is_service = (Integer) obj.get("is_service");
		model.msg = (String) obj.get("msg");
		model.tips = (String) obj.get("tips");
		model.state.style = (Integer) ((HashMap<String, Object>) obj
				.get("state")).get("style");
		model.state.tips = (String) ((HashMap<String, Object>) obj.get("state"))
				.get("tips");
		if (((HashMap<String, Object>) obj.get("state")).get("param") instanceof HashMap) {
			HashMap<String, Object> param = (HashMap<String, Object>) ((HashMap<String, Object>) obj
					.get("state")).get("param");
			if (param.containsKey("sec")) {
				model.state.param.sec = (Integer) param.get("sec");
			}
			if (param.containsKey("order_id")) {
				model.state.param.order_id = (String) param.get("order_id");
			}
		}
		return model;
	}
}
