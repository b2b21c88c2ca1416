/*
 * Shows one merchant's details as the header row of a list whose other rows are that merchant's
 * products, and lets the user mark the merchant as a favourite booth. setAndStart resolves the
 * merchant id, builds the layout, turns the title-bar button into a favourite toggle, and then
 * either shows the login UI or loads data. A successful load stores currentMerchants, fills the
 * header and product list through updateUi, and then getCollections reads the user's saved
 * favourite booth ids. Those ids live in favoriteBoothIds as a comma-separated string that
 * currentHasBeFavorite, favoriteProduct and the add/remove helpers read and rewrite.
 * initMainLayout must run before updateUi because it creates every view that updateUi fills.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.MuzhiTools;
import com.dalrator.sdk.engine.TransactionEntry;
import com.dalrator.sdk.engine.TransactionOperator;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.Product;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class MMMerchantsDetailsModule extends SpotliveModule {

    /**
     * Set from the first merchant of a successful load and null until then; updateUi,
     * favoriteProduct and currentHasBeFavorite each check for null.
     */
    Merchants currentMerchants;

    /**
     * Static, so a value set by another instance or by outside code carries over to later screens;
     * setAndStart reads the item only while this is null.
     */
    public static String merchantsId = null;
    private MMMerchantsProductAdapter productAdapter;
    /**
     * Raw contact number dialled by the call icon; the header shows a decorated copy.
     */
    String phoneNumber;
    double lat = 0, lon = 0;
    LinearLayout addressLayout;

    private LinearLayout.LayoutParams head_icon_p;
    private LinearLayout.LayoutParams call_icon_p;
    RelativeLayout headIconLayout;
    SpotliveImageView headIcon;
    TextView headIconCount;
    SpotliveImageView callIcon;
    TextView headName, headCity, headPhone, headAddress, headNavi;
    TextView headLable;
    
    private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;

    /**
     * Operation name sent with every favourite update.
     */
    private String currentOperation = "write";
    TextView noDataHint;
    List products;
    /**
     * Reused for each favourite request: cleared, then given the single collection to send.
     */
    private List requestCollections;

    List responseCollections;
    /**
     * Comma-separated ids of the user's favourite booths, e.g. "3,5,7"; empty means none.
     * Rewritten by getCollections and by favoriteProduct.
     */
    String favoriteBoothIds = "";
    private CollectionOperator operator;
    /** The product page's collections need the user signed in, as this screen does. */
    private boolean collectionWithSignIn = true;
    /** The product page opens in a new screen. */
    private boolean ouThisActivity = true;

    public MMMerchantsDetailsModule(Context context) {
        super(context);
        // Head image is a square a sixth of the screen width and the call icon a fifteenth; on a
        // 1080-pixel screen that is 180 and 72 pixels.
        int headIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
        head_icon_p = new LinearLayout.LayoutParams(headIconSize, headIconSize);

        int callIconSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
        call_icon_p = new LinearLayout.LayoutParams(callIconSize, callIconSize);
        // Empty list so the adapter and checkData have a list before any data arrives.
        products = new ArrayList();

        listView = new RefreshListView(context);
        requestCollections = new ArrayList();
        responseCollections = new ArrayList();
        operator = new CollectionOperator(context);
        operator.hideDialog(true);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        transaction = ayTransaction;
        setTitle("商家详情");

        // An id already set wins; otherwise it is the first string in the JSON array stored in the
        // item's option8. A missing item, bad JSON or an empty array leaves it null, and
        // getMerchantsData then shows the no-data layout.
        if (merchantsId == null) {
            Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
                    transaction.getParentId());
            if (item != null) {
                String idsStr = item.getOption8();
                try {
                    JSONArray jsonArray = new JSONArray(idsStr);
                    if (jsonArray.length() > 0) {
                        merchantsId = jsonArray.getString(0);
                    }
                } catch (Exception e) {
                }
            }
        }

        // Views must exist before the favourite button is wired and before any load callback calls
        // updateUi.
        initMainLayout();
        editQrcodeToFavorite();
        // When sign-in is needed the load waits; loginSuccess starts it once the user signs in.
        if (DalratorLoginAdapter.needLogin(ayTransaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            getMerchantsData(false);
        }
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // Re-checked on each resume so the login UI follows sign-ins or sign-outs made elsewhere.
        if (!DalratorLoginAdapter.hasLogin()) {
            showLoginUi();
        } else {
            hideLoginUi();
        }
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();

        // Resets the title text to the fixed screen title.
        setTitle("商家详情");
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        getMerchantsData(false);
    }

    /**
     * Loads the merchant by id; hideDialog is passed straight to the task, and every call in this
     * class passes false.
     */
    private void getMerchantsData(boolean hideDialog) {
        if (merchantsId == null) {
            showNodataLayout();
            return;
        }
        MerchantsTask task = new MerchantsTask(context, merchantsId, 4,
                null, -1);
        task.hideDialog(hideDialog);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String json) {
                List merchants = Merchants.getMerchants(MerchantsFragment.getMerchantsJsonStr(json));
                // Only the first merchant is used. Favourites are fetched after updateUi so that
                // currentHasBeFavorite can match against the loaded merchant's id.
                if (merchants.size() > 0) {
                    currentMerchants = (Merchants) merchants.get(0);
                    titleName = currentMerchants.getName();
                    updateUi();
                    getCollections();
                } else {
                    showNodataLayout();
                }
            }

            // A failed load changes nothing, so the header stays hidden.
            @Override
            public void onFailed() {
            }
        });
        task.executeFirst(taskTag);
    }
    
    
    private void checkData() {
        // The hint sits inside the header, so it shows below the merchant details when there are
        // no products.
        if (products==null||products.size() <= 0) {
            noDataHint.setVisibility(View.VISIBLE);
        } else {
            noDataHint.setVisibility(View.GONE);
        }
    }

    private LinearLayout mainLayout;

    private void initMainLayout() {
        mainLayout = (LinearLayout) View.inflate(context, R.layout.mm_merchants_details, null);
        // Hidden until updateUi has a merchant to show.
        mainLayout.setVisibility(View.GONE);
        // The details scroll as the list's first row, which is why item positions in the click
        // handler are shifted by one.
        listView.addHeaderView(mainLayout);
        currentLayout.addView(listView, params);
        
        headIconLayout = (RelativeLayout) findViewById(mainLayout, R.id.mm_merchants_head_icon_layout);
        headIconCount = (TextView) findViewById(mainLayout, R.id.mm_merchants_head_icon_count);
        headIconCount.setTextSize(currentTxtSize - 3);
        headIconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MousekeTools.showMerchantsImageDetail(currentMerchants);
            }
        });
        
        noDataHint = (TextView) findViewById(mainLayout, R.id.mm_merchants_tishi);
        noDataHint.setText("暂无商品信息");
        noDataHint.setTextSize(currentTxtSize - 1);
        noDataHint.setTextColor(Color.GRAY);

        headIcon = (SpotliveImageView) findViewById(mainLayout, R.id.mm_merchants_head_icon);
        callIcon = (SpotliveImageView) findViewById(mainLayout, R.id.mm_merchants_head_call_icon);
        headName = (TextView) findViewById(mainLayout, R.id.mm_merchants_head_name);
        headCity = (TextView) findViewById(mainLayout, R.id.mm_merchants_head_city);
        headPhone = (TextView) findViewById(mainLayout, R.id.mm_merchants_head_phone);
        headAddress = (TextView) findViewById(mainLayout, R.id.mm_merchants_head_address);
        headNavi = (TextView) findViewById(mainLayout, R.id.mm_merchants_head_navi);
        headLable = (TextView) findViewById(mainLayout, R.id.mm_merchants_head_lable);
        addressLayout = (LinearLayout) findViewById(mainLayout, R.id.mm_merchants_head_address_layout);

        headName.setTextSize(currentTxtSize);
        headCity.setTextSize(currentTxtSize - 2);
        headPhone.setTextSize(currentTxtSize - 2);
        headAddress.setTextSize(currentTxtSize - 2);
        headNavi.setTextSize(currentTxtSize - 2);
        headLable.setTextSize(currentTxtSize - 1);

        headName.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
        headCity.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
        headPhone.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
        headAddress.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
        headNavi.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
        headLable.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);

        productAdapter = new MMMerchantsProductAdapter(context);
        productAdapter.showRightIcon();
        // Starts with the empty list; updateUi hands over the merchant's products later.
        productAdapter.setMdatas(products);
        listView.setAdapter(productAdapter);

        headIconLayout.setLayoutParams(head_icon_p);
        headIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        callIcon.setLayoutParams(call_icon_p);

        headNavi.setText("导航 >");
        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Uses whatever lat and lon last parsed, or 0 and 0 before any successful parse.
                MousekeTools.NaviToAddress(lat, lon);

            }
        });

        callIcon.setImageResource(R.drawable.phone_marchants);
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Dials phoneNumber, which stays null until updateUi reads an address.
                MuzhiTools.call(phoneNumber);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the header layout
                int productIndex = position - 1;
                // Example: position 3 opens products.get(2); a click on the header gives -1 and is
                // ignored.
                if (productIndex >= 0) {
                    
                    Product currentProduct = (Product) products.get(productIndex);
                    if (currentProduct!=null) {
                        
                        TransactionEntry currentEntry = currentProduct.getTransactionEntry();
                        int currentLevel = currentEntry.getId();
                        // The product's entry id picks the level, e.g. id 12 gives "Level_12"; the
                        // sign-in and new-screen flags come from the fields declared above.
                        String levelString = "Level_" + currentLevel;
                        TransactionOperator.startTransaction(context,currentEntry, levelString, collectionWithSignIn,
                                false, currentProduct, false, false, ouThisActivity,
                                null, 0, false, false, false);
                        
                    }
                    
                }

            }
        });
    }

    final void updateUi() {

        // Reset first so the header image is cleared even when no merchant is loaded.
        headIcon.setImageResource(DalratorConfSetting.defaultFallbackResource);
        if (currentMerchants == null) {
            checkData();
            return;
        }

        mainLayout.setVisibility(View.VISIBLE);

        // E.g. three images give the label "3张图片".
        int count = currentMerchants.getImages().size();
        headIconCount.setText(count + "张图片");

        MerchantsImage merchantsImage = currentMerchants.getFirstImg();
        if (merchantsImage != null) {

            PostImageState pis = MousekeTools.getImagePis(merchantsImage.id, "0",
                            DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
            String iconUrl = MousekeTools.makeMerchantsImageUrl(merchantsImage, pis);
            headIcon.setImageUrl("true", iconUrl, pis, null,
                            DalratorConfSetting.defaultFallbackResource);

        } else {
            headIcon.setImageResource(DalratorConfSetting.defaultFallbackResource);
        }

        headName.setText(currentMerchants.getName());
        MerchantsAddress merchantsAddress = currentMerchants.getFirstAddress();
        // Without an address, the region, contact, street, phone number and coordinates keep
        // whatever they held before.
        if (merchantsAddress != null) {

            String province = merchantsAddress.province;
            String city = merchantsAddress.city;
            String addrInfo = province + city;
            headCity.setText(addrInfo);

            String phoneNumberT = merchantsAddress.contactTelephone;
            // phoneNumber keeps the raw number for dialling; only the displayed copy is wrapped,
            // e.g. "12345" becomes "  (12345)", and an empty number stays empty so no bare
            // brackets appear.
            phoneNumber = phoneNumberT;
            if (!TextUtils.isEmpty(phoneNumberT)) {
                phoneNumberT = "  (" + phoneNumberT + ")";
            }

            String name = merchantsAddress.getContactName();
            headPhone.setText("联系人：" + name + phoneNumberT);

            headAddress.setText(merchantsAddress.streetAddress);

            // If either value fails to parse, the rest are skipped; lat may change while lon keeps
            // its old value.
            try {

                lat = Double.parseDouble(merchantsAddress.latitude);
                lon = Double.parseDouble(merchantsAddress.longitude);

            } catch (Exception e) {
            }
        }
        
        String lable = currentMerchants.getLable();
        // An empty label shows the placeholder 暂无 instead of hiding the line.
        lable = lable.equals("") ? "暂无" : lable;
        headLable.setText(lable);

        // A null product list leaves products and the adapter on their previous list.
        products = currentMerchants.getAllCloudProducts();
        if (products != null) {
            productAdapter.setMdatas(products);
            productAdapter.notifyDataSetChanged();
        }
        
        // Scrolls the container back to the top after the content changes, then updates the
        // no-products hint.
        hasSlideLayout.fullScroll(ScrollView.FOCUS_UP);
        checkData();
    }

    private void editQrcodeToFavorite() {

        // The title bar's right button becomes the favourite toggle; it shows the not-favourite
        // icon until getCollections reports otherwise.
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setImageResource(R.drawable.favorite_flyer_icon);
        title_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                favoriteProduct();
            }
        });
    }

    final void getCollections() {

        operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

            @Override
            public void onSuccess(String replyJson) {

                // The old list is emptied and then replaced by the list parsed from the reply.
                responseCollections.clear();
                responseCollections = ShunfengcheCollection.getShunfengcheCollections(replyJson);
                // An empty reply leaves favoriteBoothIds and the icon as they were.
                if (responseCollections.size() == 0) {
                    return;
                }
                for (Iterator iterator = responseCollections.iterator(); iterator.hasNext();) {
                    ShunfengcheCollection tempCollection = (ShunfengcheCollection) iterator
                                    .next();
                    // Only the first booth-favourite collection is read; if none matches, the
                    // previous ids are kept.
                    if (tempCollection.isLazyBossBoothFavoriteCollection()) {
                        favoriteBoothIds = tempCollection.getValue();
                        break;
                    }
                }

                if (currentHasBeFavorite()) {
                    title_qrcode.setImageResource(R.drawable.favorite_success);
                } else {
                    title_qrcode.setImageResource(R.drawable.favorite_flyer_icon);
                }
            }

            @Override
            public void onFailed(String eMsg) {
            }
        });
    }

    /**
     * Toggles the current merchant in favoriteBoothIds and flips the icon before sending. A failed
     * request puts both back.
     */
    final void favoriteProduct() {

        if (currentMerchants == null) {
            return;
        }
        // Captured for the failure callback, which restores it and recomputes the icon from it.
        final String lastFavoriteBoothIds = favoriteBoothIds;

        if (currentHasBeFavorite()) {
            favoriteBoothIds = aftreRemoveCurrentId(currentMerchants.getId());
            title_qrcode.setImageResource(R.drawable.favorite_flyer_icon);
        } else {
            favoriteBoothIds = aftreAddCurrentId(currentMerchants.getId());
            title_qrcode.setImageResource(R.drawable.favorite_success);
        }

        // The full updated id list is sent, not just the change: adding 7 to "3,5" sends "3,5,7".
        ShunfengcheCollection lazyBossCollectionToEdit = ShunfengcheCollection
                        .getLazyBossBoothFavoriteCollection(favoriteBoothIds, currentOperation);
        requestCollections.clear();
        requestCollections.add(lazyBossCollectionToEdit);
        String entity = ShunfengcheCollection.getEntity(requestCollections);
        operator.sendRequest(entity, currentOperation, new CollectionOperator.CollectionResultListener() {

            @Override
            public void onSuccess(String replyJson) {
            }

            @Override
            public void onFailed(String eMsg) {
                favoriteBoothIds = lastFavoriteBoothIds;
                title_qrcode.setImageResource(currentHasBeFavorite() ? R.drawable.favorite_success
                        : R.drawable.favorite_flyer_icon);
            }
        });
    }

    final boolean currentHasBeFavorite() {
        // Matches whole comma-separated tokens, so id "12" is not found in "123,45".
        if (favoriteBoothIds.equals("") || currentMerchants == null) {
            return false;
        }
        String[] arrays = favoriteBoothIds.split(",");
        String id = currentMerchants.getId();
        return Arrays.asList(arrays).contains(id);
    }

    /**
     * Called only when the id is present. List.remove drops just the first match, so removing "a"
     * from "a,b,a" gives "b,a", and removing the last id gives an empty string.
     */
    private String aftreRemoveCurrentId(String idToRemove) {
        String[] arrays = favoriteBoothIds.split(",");
        List currentList = new ArrayList();
        for (int i = 0; i < arrays.length; i++) {
            currentList.add(arrays[i]);
        }
        currentList.remove(idToRemove);
        int size = currentList.size();
        if (size != 0) {
            StringBuffer sBuffer = new StringBuffer();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    sBuffer.append((String) currentList.get(i));
                } else {
                    sBuffer.append("," + (String) currentList.get(i));
                }
            }
            return sBuffer.toString();
        }
        return "";
    }

    private String aftreAddCurrentId(String idToAdd) {
        List currentList = new ArrayList();
        // Splitting an empty string yields one empty token, which would give ",7"; this check
        // avoids that. The id is appended with no duplicate check, and favoriteProduct calls this
        // only when the id is absent.
        if (!favoriteBoothIds.equals("")) {
            String[] arrays = favoriteBoothIds.split(",");
            for (int i = 0; i < arrays.length; i++) {
                currentList.add(arrays[i]);
            }
            currentList.add(idToAdd);
        } else {
            currentList.add(idToAdd);
        }
        int size = currentList.size();
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                sBuffer.append((String) currentList.get(i));
            } else {
                sBuffer.append("," + (String) currentList.get(i));
            }
        }
        return sBuffer.toString();
    }

}
