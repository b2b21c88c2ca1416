/*
 * Builds a form for publishing a new product, or editing an existing one, for the user's booth,
 * and sends it through a chain of network calls. setAndStart checks login, loads the booth from
 * preferences or the server, builds the form, starts a one-shot location fix and, when the static
 * editProduct is set, fills the form from it. On submit the fields are checked and the category
 * part of the kind text is matched against the cached categories. If there is no match the list is
 * refreshed from the server, and the category is created if it is still missing. releaseProduct
 * then sends the product while modifyMerchantsPicture may replace the first picture; both add to
 * count_ReleaseProduct_Add_ModifyPic, and the success dialog appears when it reaches 2. The action
 * sheet, camera, gallery, crop screen and kind picker all report back through the shared
 * action_current value.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.dalrator.myapp.FrontScreen;
import com.dalrator.sdk.R;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 懒人老板 发布商品
 */
public class LazyBossReleaseProductModule extends SpotliveModule implements
        ActionSheet.ActionSheetListener {
    /**
     * Values of action_current. They tell the shared action sheet and the result callbacks which
     * input is being picked.
     */
    private static final int action_takePhoto = 1;
    private static final int action_danwei = 2;
    private static final int action_kind = 3;
    /**
     * Set just before an action sheet or picker opens. initCurrentStr, onOtherButtonClick and
     * sendInitImageMessage read it to route the choice, so a stale value sends the answer to the
     * wrong field.
     */
    int action_current = action_takePhoto;
    DalratorGridView dalratorGridView;
    /**
     * Most pictures the grid accepts. A tap on the slot at index imagesUrl.size() opens the photo
     * sheet only while fewer than this many are chosen.
     */
    int IMG_count = 1;
    MMChooseImgAdapter imageAdapter;
    /**
     * Labels of the action sheet now shown. onOtherButtonClick indexes it directly, so it must
     * still be the array the sheet was built from.
     */
    String[] currentStr = new String[]{"拍照", "从相册中获取"};
    TextView imgTitle;
    TextView imgCount;
    TextView goodsNameTitle;
    EditText goodsName;
    TextView goodsCurrentPriceTitle;
    EditText goodsCurrentPrice;
    TextView goodsBrandTitle;
    EditText goodsBrand;
    TextView goodsNumTitle;
    EditText goodsNum;
    TextView goodsDanweiTitle;
    EditText goodsDanwei;
    EditText desc;
    AyButton submit;
    /**
     * Gap in pixels used for grid spacing and padding: one hundredth of the screen width, e.g.
     * 1080 px gives 10.
     */
    int space = 0;
    /**
     * Filled by the location callback. Until a fix arrives the coordinates stay 0.0 and the names
     * empty, and getPostMap swaps the empty names for fixed defaults.
     */
    double lat = 0.0;
    double lon = 0.0;
    String city = "";
    String province = "";
    String district = "";
    /**
     * Booth the product belongs to. submit stops with a message while it is null, and parses its
     * id as the booth id.
     */
    Merchants currentMerchants;
    int count_ReleaseProduct_Add_ModifyPic = 0;
    TextView goodsKindTitle;
    EditText goodsKind;
    LinearLayout mainLayout;
    /**
     * Shared by every label so that all labels get the same width and centred gravity.
     */
    LinearLayout.LayoutParams nameTitleP;
    /**
     * Replaced by a new manager on each getCityInfo call.
     */
    MapLocationManager locationManager;

    /**
     * Only space is computed here; the views are built later, in setAndStart.
     */
    public LazyBossReleaseProductModule(Context mContext) {
        super(mContext);
        space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
    }

    /**
     * The login check only decides whether init loads the booth now or loginSuccess loads it
     * later; the form is built either way. The order of the steps below matters: initMainLayout
     * creates the views, setViewFunction creates imageAdapter, and initCurrentProduct writes into
     * both, so it must run last.
     */
    @Override
    public void setAndStart(AyTransaction trans) {
        this.transaction = trans;
        if (DalratorLoginAdapter.needLogin(trans, null, true)) {
            showLoginUi();
            // Marks a login in progress on UserInfoModule's static flag.
            UserInfoModule.isLogining = true;

        } else {
            init();
        }
        // The title comes from the item tied to the transaction. With no item, the title is left
        // as it is.
        item = MousekeTools.getItemWithTransaction(trans);
        if (item != null) {
            setTitle(item.getTitle());
        }
        initMainLayout();
        setViewFunction();
        getCityInfo();
        initCurrentProduct();
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    @Override
    public void ayRecycle() {
        super.ayRecycle();
        editProduct = null;
    }

    /**
     * Starts a single location fix. The values arrive asynchronously, so a submit made before the
     * fix sends 0.0 coordinates and the fallback place names.
     */
    private void getCityInfo() {
        locationManager = new MapLocationManager(context);
        locationManager
                .startAndRunOneTime(new MapLocationManager.PositioningListener() {

                    @Override
                    public void onPositionSuccess(AMapLocation aMapLocation) {
                        city = aMapLocation.getCity();
                        province = aMapLocation.getProvince();
                        lat = aMapLocation.getLatitude();
                        lon = aMapLocation.getLongitude();
                        district = aMapLocation.getDistrict();
                    }

                    @Override
                    public void onPositionFailed() {

                    }
                });
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
    }

    /**
     * Cached booth info only decides the loading style. With a cache the refresh passes true to
     * hideDialog; without one it passes false. The server list is fetched in both cases and
     * replaces currentMerchants when it has an entry.
     */
    private void init() {
        currentMerchants = LazyBossReleaseBoothModule.getBoothInfo(context);
        if (currentMerchants == null) {
            getAllBoothAndInitMerchants(false);
        } else {
            getAllBoothAndInitMerchants(true);
        }
    }

    /**
     * Public static and only cleared in this class. When it is non-null the form edits this
     * product instead of creating one, and it is shared by every instance until ayRecycle runs.
     */
    public static MerchantsProduct editProduct;

    /**
     * Copies the edited product into the form. Only its first picture is shown, matching the
     * one-picture limit. That picture goes into the adapter's image list and not into imagesUrl,
     * so imagesUrl stays empty until the user adds a picture. modifyMerchantsPicture relies on
     * this.
     */
    private void initCurrentProduct() {
        if (editProduct != null) {
            goodsName.setText(editProduct.getName());
            List<MerchantsImage> productImgs = editProduct.getProductImgs();
            if (productImgs.size() > 0) {
                List<MerchantsImage> newImgs = new ArrayList<MerchantsImage>();
                newImgs.add(productImgs.get(0));
                imageAdapter.setImageList(newImgs);
                imageAdapter.notifyDataSetChanged();
            }
            // A product without a price opens with an empty price field.
            String str_price = editProduct.getPricing().getDefaultPrice() == null ? ""
                    : editProduct.getPricing().getDefaultPrice().price + "";
            goodsCurrentPrice.setText(str_price);
            // The quantity is an int, so a product with no stock shows 0 rather than an empty
            // field.
            int quantity = editProduct.getInventory().getDefaultInventory().quantity;
            goodsNum.setText(quantity + "");
            desc.setText(editProduct.getDescription());
            // The kind text is rebuilt as "category - keywords", the shape that submit later
            // splits on '-'. With no A11 keyword only the category name is shown, and that splits
            // into one part.
            String categoryName = editProduct.getCloudCategoryName();
            String keyWords = WuliushijieTools.getResultOfAttr(editProduct,
                    "LZkeyWordsSet", "A11");

            String kindText = "";
            if (keyWords != null && !"".equals(keyWords)) {
                kindText = categoryName + " - " + keyWords;
            } else {
                kindText = categoryName;
            }
            goodsKind.setText(kindText);
            goodsBrand.setText(editProduct.getBrand());
            // The unit lookup may throw, which leaves the empty default. The text "null" is also
            // turned into empty so that the field shows its hint.
            String danwei = "";
            try {
                danwei = editProduct.getInventory().getDefaultInventory().quantityUnit;
            } catch (Exception e) {
            }
            if (danwei.equals("null"))
                danwei = "";
            goodsDanwei.setText(danwei);
        }
    }

    /**
     * Fetches every booth and caches the raw reply through
     * LazyBossReleaseBoothModule.saveBoothInfo. The first entry's "object" becomes the current
     * booth. isHide is passed straight to hideDialog.
     */
    private void getAllBoothAndInitMerchants(boolean isHide) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
        task.hideDialog(isHide);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // The raw reply is cached before parsing, so even a reply that fails to parse
                // replaces the stored booth info.
                LazyBossReleaseBoothModule.saveBoothInfo(context, result);
                try {
                    JSONArray ary = new JSONArray(result);
                    // Only element 0 is used. Its "object" member is itself a JSON string, so it
                    // is parsed a second time.
                    if (ary.length() > 0) {
                        JSONObject jo = ary.optJSONObject(0);
                        if (jo.has("object")) {
                            JSONObject json = new JSONObject(
                                    jo.getString("object"));
                            currentMerchants = Merchants.getMerchants(json);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty list or a failed parse leaves any booth loaded from the cache in place.
                // The prompt appears only when no booth is known at all.
                if (currentMerchants == null) {
                    AyDialog.showSimpleMsgOnlyOk(context, "请先发布商家");
                }
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        task.executeFirst(taskTag);
    }

    /**
     * 保存所有类别的信息
     *
     * @param context
     * @param cates
     */
    final void saveCatesInfo(Context context, String cates) {
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("lazyboss_cates_info_all", cates);
    }

    /**
     * 清空所有类别的信息
     *
     * @param context
     */
    public static void clearLazyBossCatessInfo(Context context) {
        // Writes an empty string rather than removing the key. getCates then fails to parse it and
        // returns an empty list.
        PreferenceUtil.init(context);
        PreferenceUtil.commitString("lazyboss_cates_info_all", "");
    }

    /**
     * 获取所有类别信息
     *
     * @param context
     * @return
     */
    final List getCates(Context context) {
        // Parses the cached reply on each call and never returns null. Entries without "object"
        // are skipped. A parse error ends the loop and returns what was read so far, which may be
        // an empty list; a missing key gives an empty list too.
        PreferenceUtil.init(context);
        String cates = PreferenceUtil.getString("lazyboss_cates_info_all", "");
        List categories = new ArrayList();
        try {
            JSONArray array = new JSONArray(cates);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject jo = array.optJSONObject(i);
                if (jo.has("object")) {
                    // "object" holds a JSON string nested in each entry, so it is parsed again.
                    JSONObject object = new JSONObject(jo.getString("object"));

                    categories
                            .add(MerchantsCategory.getMerchantsCategory(object));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * 发布商品
     */
    final void releaseProduct(String goods_kind_id, String pid) {
        // Reset before anything is sent, because the product request and the picture request each
        // add one to this counter on success, and only the second to succeed may close the page. A
        // stale value from an earlier submit would end the count early or never reach 2.
        count_ReleaseProduct_Add_ModifyPic = 0;
        // null means the request has no file part. It stays null when editing a product that
        // already has a first image, because that image is replaced through modifyMerchantsPicture
        // instead.
        List uploadFiles = null;
        // Called before the product request is built. When there is nothing to change it adds to
        // the counter at once. When it sends its own request, either response may arrive first.
        modifyMerchantsPicture();
        if (editProduct != null) {
            MerchantsImage firstImg = editProduct.getFirstImg();
            if (firstImg == null) {
                uploadFiles = UploadFile.getUploadFiles(imagesUrl);
            }
        } else {
            uploadFiles = UploadFile.getUploadFiles(imagesUrl);
        }
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles,
                getPostMap(goods_kind_id, pid));
        task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
        task.setTag(taskTag);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // Only err == 0 counts this response. The success dialog needs the picture side
                // to have succeeded too (counter == 2). Any other reply is a failure.
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.has("err")) {
                        int err = jo.getInt("err");
                        if (err == 0) {
                            if (++count_ReleaseProduct_Add_ModifyPic == 2) {
                                AyDialog.showSimpleMsgOnlyOk(context,
                                        getReleaseSuccessMsg(),
                                        new AyDialog.AyDialogListener() {

                                            @Override
                                            public void afterClick() {
                                                finish();
                                            }
                                        });
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onFailed(result);
            }

            @Override
            public void onFailed(String errMsg) {
                new AyDialog(context).show("温馨提示", "提交失败");
            }
        });
        task.executeFirst();
    }

    final String getReleaseSuccessMsg() {
        return editProduct == null ? "发布成功" : "修改成功";
    }

    private String getSubmitBtnMsg() {
        return editProduct == null ? "发布" : "修改";
    }

    /**
     * Adds one to the shared counter at once when there is nothing to change, or when the request
     * succeeds. A failure adds nothing, so the product response can't report success.
     */
    private void modifyMerchantsPicture() {
        if (imagesUrl.size() == 0 || editProduct == null) {
            count_ReleaseProduct_Add_ModifyPic++;
            return;
        }
        MerchantsImage firstImg = editProduct.getFirstImg();
        if (firstImg == null) {
            count_ReleaseProduct_Add_ModifyPic++;
            return;
        }
        // Posts the chosen files together with the first image's id as sid, to the booth-picture
        // URL rather than the product URL.
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
                UploadFile.getUploadFiles(imagesUrl),
                getModifyPicPostMap(firstImg));
        task.setTag(taskTag);
        task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // Any reply that reaches onSuccess counts here. Unlike the product response, the
                // body is not checked for err.
                count_ReleaseProduct_Add_ModifyPic++;
                if (count_ReleaseProduct_Add_ModifyPic == 2) {
                    AyDialog.showSimpleMsgOnlyOk(context,
                            getReleaseSuccessMsg(), new AyDialog.AyDialogListener() {

                                @Override
                                public void afterClick() {
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // On failure the counter never reaches 2, so the product side shows no success
                // dialog either.
                new AyDialog(context).show("温馨提示", "修改失败");
            }
        });
        task.executeFirst();
    }

    /**
     * requestData holds the first image's id as sid, the edited product's name and sort order 0. A
     * put that throws leaves the later keys out, but a JSON string is still sent.
     */
    private Map getModifyPicPostMap(MerchantsImage firstImg) {
        Map postMap = new HashMap();
        JSONObject jo = new JSONObject();
        try {
            jo.put("sid", firstImg.id);
            jo.put("name", editProduct.getName());
            jo.put("sortOrder", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = jo.toString();
        AyLog.d("AuditTask", "提交的json-->" + json);
        postMap.put("requestData", json);
        return postMap;
    }

    /**
     * Reads every form field into one JSON object, sent as the requestData form value. pid is
     * added only when it is non-empty, so a new product sends no pid.
     */
    private Map getPostMap(String category_id, String pid) {
        Map postMap = new HashMap();
        JSONObject object = new JSONObject();
        try {
            if (pid != null && !pid.equals("")) {
                object.put("pid", pid);
            }
            String name = goodsName.getText().toString().trim();
            object.put("categoryId", category_id);
            object.put("name", name);
            object.put("quantity", goodsNum.getText().toString().trim());
            object.put("shortDescription", "shortDescription");
            // The start date is in whole seconds since the epoch, e.g. 12345 ms becomes 12.
            object.put("startDate", System.currentTimeMillis() / 1000);
            object.put("quantityUnit", goodsDanwei
                    .getText().toString().trim());
            object.put("endDate", "");
            // The brand field's text. The same value is appended to the keyword string below.
            String marketPrice = goodsBrand.getText().toString().trim();
            object.put("brand", marketPrice);
            object.put("sku", WuliushijieTools.getSku());
            object.put("eDelivery", "no");
            object.put("weight", 0.0);
            object.put("unit", "kg");
            object.put("shipping", "0");
            object.put("price", goodsCurrentPrice.getText());
            object.put("minPrice", "0");
            object.put("maxPrice", "0");
            // Still 0.0 if no location fix has arrived.
            object.put("latitude", lat);
            object.put("longitude", lon);
            object.put("fromChinaMap", "no");
            // Empty place names are swapped for fixed defaults and written back to the fields, so
            // getAttrSetArray, called further down, sees the defaults too.
            city = city.equals("") ? "北京市" : city;
            district = district.equals("") ? "朝阳区" : district;
            province = province.equals("") ? "北京市" : province;
            object.put("city", city);
            object.put("region", province);
            object.put("country", "China");
            String kind = goodsKind.getText().toString().trim();
            // Keywords are joined by ';': city plus district, then the kind text, then name and
            // brand when they are non-empty. E.g. city "A", district "B", kind "Fruit - Apple",
            // name "Red" and an empty brand give "AB;Fruit - Apple;Red".
            StringBuffer buffer = new StringBuffer();
            buffer.append(city + district);
            buffer.append(";" + kind);
            if (name != null && !name.equals("")) {
                buffer.append(";" + name);
            }
            if (marketPrice != null && !marketPrice.equals("")) {
                buffer.append(";" + marketPrice);
            }
            object.put("metaKeywords", buffer.toString());
            object.put("description", desc.getText().toString().trim());
            object.put("metaDescription", "");
            // Built from the global attribute sets. It reads city and district after the defaults
            // above.
            object.put("attrList", getAttrSetArray());
            object.put("priority", MousekeTools.getCustomPriority());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMap.put("requestData", object.toString());
        return postMap;
    }

    /**
     * 发布类别
     */
    final void releaseCate(final long boothId, final String category_name) {
        UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
                getCategoryPostMap(boothId, category_name));
        task.setTag(taskTag);
        task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Category);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.has("err")) {
                        int err = obj.getInt("err");
                        if (err == 0) {
                            if (obj.has("id")) {
                                releaseProduct(obj.getString("id"),
                                        editProduct != null ? editProduct.getId() + "" : null);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply without both err 0 and an id is handled as a failure.
                onFailed(result);
            }

            @Override
            public void onFailed(String errMsg) {
                // Unlike the other failure dialogs, tapping this one also calls
                // FrontScreen.close().
                AyDialog showDialog = new AyDialog(context);
                showDialog.setListener(new AyDialog.AyDialogListener() {

                    @Override
                    public void afterClick() {
                        FrontScreen.close();
                    }
                });
                showDialog.show("温馨提示", "提交失败");
            }
        });
        task.executeFirst();
    }

    /**
     * 获取发布类别的参数
     *
     * @param boothId
     * @return
     */
    private Map getCategoryPostMap(long boothId, String category_name) {
        Map postMap = new HashMap();
        JSONObject object = new JSONObject();
        try {
            object.put("booth", boothId);
            object.put("name", category_name);
            object.put("description", "description");
            String kindText = goodsKind.getText().toString().trim();
            // A kind text with a second '-' splits into three parts and sends no keyword.
            String[] ary = kindText.split("-");
            object.put("metaKeywords", ary.length == 2 ? ary[1].trim() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = object.toString();
        AyLog.d("AuditTask", "提交的json-->" + json);
        postMap.put("requestData", json);
        return postMap;
    }

    /**
     * 检查信息完善性
     *
     * @return
     */
    final boolean checkEditInfoSuccess() {
        // 商品名
        String goodname = goodsName.getText().toString().trim();
        if (goodname != null && "".equals(goodname)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入商品名");
            return false;
        }
        String sellprice = goodsCurrentPrice.getText().toString().trim();
        if (sellprice != null && "".equals(sellprice)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入销售价");
            return false;
        }
        String marketprice = goodsBrand.getText()
                .toString().trim();
        if (marketprice != null && "".equals(marketprice)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入市场价");
            return false;
        }

        // 库存
        String store = goodsNum.getText().toString()
                .trim();
        if (store != null && "".equals(store)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请输入库存");
            return false;
        }
        // 规格
        String guiche = goodsDanwei.getText().toString()
                .trim();
        if (guiche != null && "".equals(guiche)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择商品规格");
            return false;
        }
        // 商品归类
        String bigKind = goodsKind.getText().toString().trim();
        if (bigKind != null && "".equals(bigKind)) {
            AyDialog.showSimpleMsgOnlyOk(context, "请选择商品归类");
            return false;
        }
        return true;
    }

    /**
     * 提交检查
     */
    final void submit() {
        if (currentMerchants == null) {
            AyDialog.showSimpleMsgOnlyOk(context, "没有商家信息");
            return;
        }
        String kindText = goodsKind.getText().toString().trim();
        String[] ary = kindText.split("-");
        // The kind text must split into exactly two parts on '-', e.g. "Fruit - Apple" gives
        // "Fruit" and "Apple". Any other shape stops the submit with a message.
        if (ary.length != 2) {
            AyDialog.showSimpleMsgOnlyOk(context, "array!=2");
            return;
        }
        String category_name = ary[0].trim();
        List cates = getCates(context);
        // parseLong throws on an id that is not a number; nothing in this method catches it.
        long boothId = Long.parseLong(currentMerchants.getId());
        if (cates == null || cates.size() == 0) {
            getAllCates(boothId, category_name);
            return;
        }
        boolean has_same_name = false;
        String goods_kind_id = null;
        // There is no break, so with duplicate names the last match's id wins. Names are compared
        // untrimmed here, while getAllCates trims them first.
        for (Iterator iterator = cates.iterator(); iterator.hasNext(); ) {
            MerchantsCategory category = (MerchantsCategory) iterator.next();
            String name = category.getName();
            if (name.equals(category_name)) {
                has_same_name = true;
                goods_kind_id = category.getId();
            }
        }
        if (has_same_name) {
            releaseProduct(goods_kind_id, editProduct != null ? editProduct.getId() + "" : null);
        } else {
            getAllCates(boothId, category_name);
        }
    }

    /**
     * Refreshes the cached category list, then repeats the name match on the fresh data.
     * releaseCate runs only after the server list has been checked.
     */
    private void getAllCates(final long boothId, final String category_name) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
        task.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String result) {
                // Saves before reading back, so getCates parses this reply. An unparsable reply
                // gives an empty list, and that goes straight to releaseCate.
                saveCatesInfo(context, result);
                List cates = getCates(context);
                if (cates == null || cates.size() == 0) {
                    releaseCate(boothId, category_name);
                    return;
                }
                boolean has_same_name = false;
                String goods_kind_id = null;
                for (Iterator iterator = cates.iterator(); iterator.hasNext(); ) {
                    MerchantsCategory category = (MerchantsCategory) iterator.next();
                    String name = category.getName();
                    if (name.trim().equals(category_name)) {
                        has_same_name = true;
                        goods_kind_id = category.getId();
                    }
                }
                if (has_same_name) {
                    releaseProduct(goods_kind_id, editProduct != null ? editProduct.getId()+"":null);
                } else {
                    releaseCate(boothId, category_name);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                new AyDialog(context).show("温馨提示", "提交失败");
            }
        });
        task.executeFirst(taskTag);
    }

    private void initMainLayout() {
        // Label width is one fifth of the screen, e.g. 1080 px gives 216 before getRightSize
        // adjusts it.
        int lwidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
        lwidth = (int) MousekeTools.getRightSize(lwidth, 0.0F, 0.0F);
        nameTitleP = new LinearLayout.LayoutParams(lwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameTitleP.gravity = Gravity.CENTER;
        // The inflated form is added under the slide layout that was shown just before; every view
        // below is looked up inside it.
        mainLayout = (LinearLayout) View.inflate(context, R.layout.lazy_boss_release_product, null);
        showSlidelayout();
        hasSlideCurrentLayout.addView(mainLayout, params);
        dalratorGridView = (DalratorGridView) findViewById(mainLayout, R.id.lb_release_good_imgs);
        imgTitle = (TextView) findViewById(mainLayout, R.id.lb_release_good_img_title);
        imgCount = (TextView) findViewById(mainLayout, R.id.lb_release_good_img_count);
        imgTitle.setText("商品图片");
        // The limit text is filled in but hidden.
        imgCount.setText("(仅限" + IMG_count + "张)");
        imgCount.setVisibility(View.GONE);
        imgTitle.setTextSize(currentTxtSize);
        imgCount.setTextSize(currentTxtSize - 2);
        goodsNameTitle = (TextView) findViewById(mainLayout, R.id.lb_release_good_name);
        goodsName = (EditText) findViewById(mainLayout, R.id.lb_release_good_name_value);
        goodsNameTitle.setLayoutParams(nameTitleP);
        goodsNameTitle.setText("商品名:");
        goodsName.setHint("请输入");
        goodsNameTitle.setTextSize(currentTxtSize);
        goodsName.setTextSize(currentTxtSize);
        goodsCurrentPriceTitle = (TextView) findViewById(mainLayout, R.id.lb_release_good_price_name);
        goodsCurrentPrice = (EditText) findViewById(mainLayout, R.id.lb_release_good_price);
        goodsCurrentPriceTitle.setLayoutParams(nameTitleP);
        goodsCurrentPriceTitle.setText("销售价:");
        goodsCurrentPrice.setHint("请输入");
        goodsCurrentPriceTitle.setTextSize(currentTxtSize);
        goodsCurrentPrice.setTextSize(currentTxtSize);
        goodsBrandTitle = (TextView) findViewById(mainLayout, R.id.lb_release_old_good_price_name);
        goodsBrand = (EditText) findViewById(mainLayout, R.id.lb_release_good_old_price);
        goodsBrandTitle.setLayoutParams(nameTitleP);
        goodsBrandTitle.setText("品牌:");
        goodsBrand.setHint("请输入");
        goodsBrandTitle.setTextSize(currentTxtSize);
        goodsBrand.setTextSize(currentTxtSize);
        goodsNumTitle = (TextView) findViewById(mainLayout, R.id.lb_release_good_num_name);
        goodsNum = (EditText) findViewById(mainLayout, R.id.lb_release_good_num);
        goodsNumTitle.setLayoutParams(nameTitleP);
        goodsNumTitle.setText("库存:");
        goodsNum.setHint("长期不断货请输入9999");
        goodsNumTitle.setTextSize(currentTxtSize);
        goodsNum.setTextSize(currentTxtSize);
        goodsDanweiTitle = (TextView) findViewById(mainLayout, R.id.lb_release_good_danwei_name);
        goodsDanwei = (EditText) findViewById(mainLayout, R.id.lb_release_good_danwei);
        goodsDanweiTitle.setLayoutParams(nameTitleP);
        goodsDanweiTitle.setText("规格:");
        goodsDanwei.setHint("请选择");
        // The unit and kind fields are not focusable, so tapping them runs their click listeners
        // instead of editing text.
        goodsDanwei.setFocusable(false);
        goodsDanweiTitle.setTextSize(currentTxtSize);
        goodsDanwei.setTextSize(currentTxtSize);
        goodsKindTitle = (TextView) findViewById(mainLayout, R.id.lb_release_good_kind_name);
        goodsKind = (EditText) findViewById(mainLayout, R.id.lb_release_good_kind);
        goodsKindTitle.setLayoutParams(nameTitleP);
        goodsKindTitle.setText("归类:");
        goodsKind.setHint("请选择");
        goodsKind.setFocusable(false);
        goodsKindTitle.setTextSize(currentTxtSize);
        goodsKind.setTextSize(currentTxtSize);
        desc = (EditText) findViewById(mainLayout, R.id.lb_release_good_desc);
        desc.setHint("请输入商品描述");
        desc.setTextSize(currentTxtSize - 1);
        submit = (AyButton) findViewById(mainLayout, R.id.lb_release_good_post);
        submit.setBackGroundResource(R.drawable.bg_aybutton_green, R.drawable.bg_aybutton_green, Color.WHITE, Color.WHITE);
        submit.setText(getSubmitBtnMsg());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AvoidDoubleClick drops rapid repeat taps before validation and submit run.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (checkEditInfoSuccess()) {
                    submit();
                }
            }
        });
    }

    /**
     * Wires the picture grid, the unit sheet and the kind picker. Each listener sets
     * action_current first so that the shared callbacks know which input is answering.
     */
    private void setViewFunction() {
        setGridViewFunction();
        goodsDanwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                action_current = action_danwei;
                showActionSheet();
            }
        });

        goodsKind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                action_current = action_kind;
                // The picker is opened with startActivityForResult. sendInitImageMessage writes
                // its text into goodsKind while action_current is still action_kind.
                Intent intent = new Intent();
                intent.putExtra(LazyBossChooseKindActivity.LazyBoss_choose_action,
                        LazyBossChooseKindActivity.LazyBoss_action_chooseKind);
                intent.setClass(context,
                        LazyBossChooseKindActivity.class);
                ((FragmentActivity) context)
                        .startActivityForResult(
                                intent,
                                DazibaoModule.RESULT_LazyBoss_choose_kind);
            }
        });
    }

    /**
     * The grid has four columns and holds at most IMG_count pictures. The adapter gets imagesUrl,
     * the same list that sendCropImageMessage appends to.
     */
    private void setGridViewFunction() {
        dalratorGridView.requestDisallowInterceptTouchEvent(false);
        dalratorGridView.setVerticalSpacing(space);
        dalratorGridView.setHorizontalSpacing(space);
        dalratorGridView.setPadding(space, space, space, space);
        dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageAdapter = new MMChooseImgAdapter(context, space);
        imageAdapter.setColumn(4);
        imageAdapter.setImageUrls(imagesUrl);
        imageAdapter.setMaxCount(IMG_count);
        dalratorGridView.setAdapter(imageAdapter);
        dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                int size = imagesUrl.size();
                AyLog.d("UploadInfo", "size=>" + size + " position=>" + position
                        + " count=>" + IMG_count);
                // Only a tap on the slot just past the last picture acts. E.g. with 0 pictures, a
                // tap at position 0 opens the photo sheet; with 1 picture and a limit of 1, a tap
                // at position 1 shows a toast. Taps on existing pictures do nothing.
                if (position == size) {
                    if (size == IMG_count) {
                        AyLog.d("UploadInfo", "已经添加了" + IMG_count + "张图片");
                        Toast.makeText(getContext(),
                                "已经添加了" + IMG_count + "张图片", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        action_current = action_takePhoto;
                        showActionSheet();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds currentStr for the current action before the sheet is shown; the sheet reports back
     * to this module.
     */
    final void showActionSheet() {
        initCurrentStr();
        ActionSheet.createBuilder(context,
                ((FragmentActivity) context).getSupportFragmentManager())
                .setCancelButtonTitle("Cancel").setOtherButtonTitles(currentStr)
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    /**
     * action_kind has no case and leaves currentStr as it was; the kind choice goes through an
     * activity, not this sheet.
     */
    private void initCurrentStr() {
        switch (action_current) {
            case action_takePhoto:
                currentStr = new String[]{"拍照", "从相册中获取"};
                break;
            case action_danwei:
                currentStr = new String[]{"个", "瓶", "袋", "箱"};
                break;
        }
    }

    @Override
    public void sendInitImageMessage(String path) {
        super.sendInitImageMessage(path);
        // Under action_takePhoto the path goes to cropping rather than straight into the list.
        // Under action_kind the same argument is shown as the kind text.
        switch (action_current) {
            case action_takePhoto:
                editImage(path);
                break;
            case action_kind:
                goodsKind.setText(path);
                break;
        }
    }

    @Override
    public void sendCropImageMessage(String cropPath) {
        super.sendCropImageMessage(cropPath);
        AyLog.d("CropImagePath", "cropPath => " + cropPath);
        // Each cropped path is appended to imagesUrl. The limit is enforced earlier, when the grid
        // decides whether to open the photo sheet.
        imagesUrl.add(cropPath);
        if (imageAdapter != null) {
            imageAdapter.setImageUrls(imagesUrl);
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void editImage(String path) {
        Intent intent = new Intent(context,
                CropImageActivity.class);
        // The crop screen receives the original path under the "before_crop_image" extra.
        intent.putExtra("before_crop_image", path);
        ((FragmentActivity) context).startActivityForResult(intent,
                DazibaoModule.RESULT_CropImage);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // index is a position in currentStr. Under action_takePhoto, 0 opens the app's camera and
        // 1 the system gallery. Under action_danwei the chosen label becomes the unit.
        switch (action_current) {
            case action_takePhoto:
                switch (index) {
                    case 0:
                        Intent cameraIntent = new Intent();
                        cameraIntent.setClass(context, DalratorCamera.class);
                        ((FragmentActivity) context).startActivityForResult(cameraIntent,
                                DazibaoModule.RESULT_TAKE_PHOTO);
                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ((FragmentActivity) context).startActivityForResult(intent,
                                DazibaoModule.RESULT_LOAD_IMAGE);
                        break;
                }
                break;
            case action_danwei:
                goodsDanwei.setText(currentStr[index]);
                break;
        }

    }

    @Override
    public void loginSuccess() {
        init();
    }

    /**
     * Local paths of the cropped pictures to upload. A picture shown from editProduct is not in
     * this list.
     */
    List<String> imagesUrl = new ArrayList<String>();
    /**
     * One entry per global attribute set, each marked updateFirstFound with quantity 1. Only the
     * set named LZkeyWordsSet gets values: pool code A10 holds city plus district, and A11 the
     * part after '-' in the kind text. Every other set sends an empty attr object.
     */
    private JSONArray getAttrSetArray() {
        JSONArray array = new JSONArray();
        List attributeSets = SpotLiveEngine.ayfoCloud.attributeSet;
        int outSize = attributeSets.size();
        for (int i = 0; i < outSize; i++) {
            JSONObject jo = new JSONObject();
            AyfoAttribute attr = (AyfoAttribute) attributeSets.get(i);
            try {
                jo.put("updateFirstFound", "yes");
                jo.put("attrSetId", attr.setid);
                jo.put("quantity", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject attrValues = new JSONObject();
            if (attr.name.equals("LZkeyWordsSet")) {
                // An id stays 0 when the pool lacks its code, so its value is then keyed by "0".
                // If both codes are missing, the second put overwrites the first.
                long id_A10 = 0;
                long id_A11 = 0;
                List pool = attr.pool;
                int poolSize = pool.size();
                for (int j = 0; j < poolSize; j++) {
                    AyfoAttr ayfoAttr = (AyfoAttr) pool.get(j);
                    if (ayfoAttr.code.equals("A10")) {
                        id_A10 = ayfoAttr.id;
                    }
                    if (ayfoAttr.code.equals("A11")) {
                        id_A11 = ayfoAttr.id;
                    }
                }
                String kindText = null;
                try {
                    // city and district already hold the defaults that getPostMap applied before
                    // calling here.
                    attrValues.put(id_A10 + "", city + district);
                    kindText = goodsKind.getText().toString().trim();
                    String[] ary = kindText.split("-");
                    String smallKindName = "";
                    if (ary.length == 2) {
                        smallKindName = ary[1].trim();
                    }
                    attrValues.put(id_A11 + "", smallKindName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                jo.put("attr", attrValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jo);
        }
        return array;
    }
}
