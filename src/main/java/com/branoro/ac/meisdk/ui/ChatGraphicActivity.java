/*
 * Shows an article page in a WebView under a title bar, with buttons to collect, like and share
 * the article. onCreate reads the intent extras, builds the views and loads the page. It then asks
 * the server for the user's like and favorite flags and starts a background thread that fetches
 * the share image. Server replies set favorite and like, and updateView turns them into icons and
 * the inverted notCollected and notLiked flags, which onClick reads and flips. The image thread
 * passes its Bitmap to the main-thread handler, which stores it for sharing and for recycling in
 * onDestroy.
 */
package com.branoro.ac.meisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.common.ActionBarBackFragment;
import com.branoro.ac.meisdk.common.BaseActivity;
import com.branoro.ac.meisdk.common.Constant;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.model.Result;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.presenter.ServerManager;
import com.branoro.ac.meisdk.utils.L;
import com.branoro.ac.meisdk.utils.RequestUtils;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.meisdk.views.AdvancedWebView;
import com.branoro.api.handler.ResponseHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ChatGraphicActivity extends BaseActivity implements View.OnClickListener{
    private String title,url,image,content;
    private ActionBarBackFragment mBarFragment;
    private FrameLayout mBarLayout;
    private AdvancedWebView webView;
    private ImageView mCollectGraphic,mThumbUpGraphic,mShareGraphic;
    /**
     * Flags from the server, where 0 means not set and any other value means set; notCollected and
     * notLiked below hold their inverse once updateView runs.
     */
    private int favorite,like;
    private int notCollected,notLiked;
    private String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_graphic_display);
        // getIntentData must run first, because initActionBar reads title and the URL logic below
        // reads url.
        getIntentData();
        initViews();
        loadGraphic();
        // The thread is started last; its result reaches the activity only through handler, on the
        // main thread.
        BitmapThread.start();
    }

    public void initViews(){
        initActionBar();
        webView = (AdvancedWebView) findViewById(R.id.lv_chat_graphic);
        mCollectGraphic = (ImageView)findViewById(R.id.chat_graphic_collection);
        mThumbUpGraphic = (ImageView)findViewById(R.id.chat_graphic_thumbup);
        mShareGraphic = (ImageView)findViewById(R.id.chat_graphic_share);
        mCollectGraphic.setOnClickListener(this);
        mThumbUpGraphic.setOnClickListener(this);
        mShareGraphic.setOnClickListener(this);
        // The collect button is made visible only when the extras contain KEY_ARG; otherwise it
        // keeps the visibility set in the layout.
        if (this.getIntent().getExtras().containsKey("KEY_ARG")) {
            mCollectGraphic.setVisibility(View.VISIBLE);
        }
        String loadUrl;
        // The user id is appended only when one exists, using & if the URL already has a query.
        // For example, page.html?id=5 with user u1 becomes page.html?id=5&userId=u1, and page.html
        // becomes page.html?userId=u1.
        if(StringUtils.isNotEmpty(DataBase.getInstance().getUserId())) {
            if (url.contains("?")) {
                loadUrl = url + "&userId=" + DataBase.getInstance().getUserId();
            } else {
                loadUrl = url + "?userId=" + DataBase.getInstance().getUserId();
            }
        } else {
            loadUrl = url;
        }
        L.i("graphicdev","url= "+loadUrl);
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the mdfunc scheme go to the listener and are consumed by returning
                // true, even when no listener is set. Any other URL returns false, so it loads
                // inside this WebView.
                if(url != null && url.startsWith("mdfunc://")) {
                    if (DataBase.getInstance().getListener() != null) {
                        DataBase.getInstance().getListener().onSpecialUrlClicked(ChatGraphicActivity.this, url);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void updateView(){
        // Sets notCollected and notLiked as the inverse of favorite and like, which onClick relies
        // on; any nonzero value counts as collected or liked.
        if (favorite == 0) {
            mCollectGraphic.setImageResource(R.drawable.chat_img_collection);
            notCollected = 1;
        } else {
            mCollectGraphic.setImageResource(R.drawable.chat_img_collected);
            notCollected = 0;
        }
        if (like == 0) {
            mThumbUpGraphic.setImageResource(R.drawable.chat_img_thumbup);
            notLiked = 1;
        } else {
            mThumbUpGraphic.setImageResource(R.drawable.chat_img_thumbed);
            notLiked = 0;
        }
    }
    public void loadGraphic() {
        // The request body is the JSON text of userId and articleId; the reply is handled in
        // DataReceive, not in onSucceed.
        Map map = new HashMap();
        map.put("userId", DataBase.getInstance().getUserId());
        map.put("articleId",articleId);
        ServerManager.getInstance().loadGraphic(JSON.toJSONString(map), new ResponseHandler() {
            @Override
            public void DataReceive(String response) {
                Result result = JSON.parseObject(response, Result.class);
                // A null Result or a missing or null inner result leaves object null, and the
                // update is then skipped.
                JSONObject object = result != null ? JSONObject.parseObject(result.getResult()) : null;
                if (object != null) {
                    like = object.getIntValue("like");
                    favorite = object.getIntValue("favorite");
                    updateView();
                }
            }
        });
    }

    private void getIntentData() {
        articleId = getIntent().getStringExtra("articleId");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        image = getIntent().getStringExtra("image");
        content = getIntent().getStringExtra("content");
    }

    private void initActionBar() {
        mBarLayout = (FrameLayout) findViewById(R.id.bar_parent);
        ViewGroup.LayoutParams params = mBarLayout.getLayoutParams();
        // The bar height is the top margin from Constant plus the 44dp dimension.
        params.height = Constant.getTopMargin() + getResources().getDimensionPixelSize(R.dimen.height_44dp);
        mBarLayout.setLayoutParams(params);
        mBarFragment = (ActionBarBackFragment) getSupportFragmentManager().findFragmentById(R.id.bar_fragment);
        mBarFragment.getTvTitle().setText(title);
        mBarFragment.getBackButton().setText(R.string.action_bar_back);
        mBarFragment.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before navigating. The button first steps back through
                // the WebView history and finishes the activity only when no page is left.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if(inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Posting defers the check until the title has been laid out, so getLayout can report real
        // line counts; before that it may be null.
        mBarFragment.getTvTitle().post(new Runnable() {
            @Override
            public void run() {
                Layout layout = mBarFragment.getTvTitle().getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    printLog("lines = " + lines);
                    if (lines > 0) {
                        // A nonzero ellipsis count on the last line means the title was cut off.
                        // The title is then widened to fill the space right of the back layout,
                        // with a 10dp right margin.
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            printLog("Text is ellipsized");
                            //Text is ellipsized
                            //重新设置布局
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBarFragment.getTvTitle().getLayoutParams();
                            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.height_10dp);
                            lp.addRule(RelativeLayout.RIGHT_OF, R.id.layout_back);
                            mBarFragment.getTvTitle().setLayoutParams(lp);
                        }
                    }
                } else {
                    printLog("Layout is null");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same history rule as the bar's back button but does not
        // hide the keyboard.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Collect and cancel send favorite 1 or 0 to the same path; the response is not read here.
     */
    private void CollectArticle() {
        Map map = new HashMap();
        map.put("articleId", articleId);
        map.put("favorite",1);
        RequestUtils.request(this, "/v1/plugin2base/article/favorite", map);
    }
    private void CancelCollectArticle() {
        Map map = new HashMap();
        map.put("articleId", articleId);
        map.put("favorite",0);
        RequestUtils.request(this, "/v1/plugin2base/article/favorite", map);
    }
    /**
     * Only like 1 is ever sent; there is no request that clears a like.
     */
    private void PraiseArticle(){
        Map map = new HashMap();
        map.put("articleId", articleId);
        map.put("like",1);
        RequestUtils.request(this,"/v1/plugin2base/article/like",map);
    }

    /**
     * Reads the whole resource into memory and decodes it in one pass. Any IOException is printed
     * and returns null, and data that BitmapFactory cannot decode also yields null.
     */
    public static Bitmap getLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        // read returns -1 at end of stream; each pass writes only the read byte count, so a short
        // final chunk is not padded.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    /**
     * Runs the network fetch off the main thread and posts the result with what set to 1, the only
     * code that handler acts on.
     */
    Thread BitmapThread = new Thread() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = getLocalOrNetBitmap(image);
            handler.sendMessage(msg);
        }
    };
    /**
     * Created while the activity is built, so it is bound to that thread's Looper and
     * handleMessage runs there. It stores the Bitmap from BitmapThread, which may be null.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 1:
                    bitmap = (Bitmap)msg.obj;
            }
        }
    };
    @Override
    public void onSucceed(String url, ResultModel result) {
        super.onSucceed(url, result);
        // Only replies whose URL contains the article get path update the flags. The favorite and
        // like paths used in this class do not match it, so their replies leave the state alone.
        if (url.contains("/v1/plugin2base/article/get")) {
            JSONObject object = JSONObject.parseObject(result.getResultObj().getResult());
            like = object.getIntValue("like");
            favorite = object.getIntValue("favorite");
            updateView();
        }
    }
    @Override
    protected void onPause() {
        // The WebView is paused before the activity and resumed after it, mirroring the lifecycle
        // order.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
        // The fetched bitmap is recycled only when one was stored; a fetch that finishes later
        // still posts to handler.
        if (bitmap != null)
            bitmap.recycle();

    }

    /**
     * Stays null until handler receives the fetched image, so a share tap before then, or after a
     * failed fetch, passes null.
     */
    private Bitmap bitmap;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.chat_graphic_collection == id){
            // notCollected is the inverse of the shown state: 0 means the article is collected, so a
            // tap cancels; 1 means not collected, so a tap collects. The icon and flag flip at once,
            // before any server response.
            if (notCollected == 0) {
                CancelCollectArticle();
                mCollectGraphic.setImageResource(R.drawable.chat_img_collection);
                notCollected = 1;
            } else {
                CollectArticle();
                mCollectGraphic.setImageResource(R.drawable.chat_img_collected);
                notCollected = 0;
            }
        }else if(R.id.chat_graphic_thumbup == id){
            // Thumb-up only goes one way: once notLiked is 0 no request is sent, and no unlike call
            // exists. Until updateView runs, notCollected and notLiked are still 0, so the first taps
            // act as if the article were already collected and liked.
            if(notLiked != 0){
                PraiseArticle();
                mThumbUpGraphic.setImageResource(R.drawable.chat_img_thumbed);
                notLiked = 0;
            }
        }else if (R.id.chat_graphic_share == id){
            // Sharing is handed to the listener with the article data and the current bitmap;
            // without a listener, a toast is shown and nothing is sent.
            if(DataBase.getInstance().getListener() != null){
                DataBase.getInstance().getListener().onShareClicked(articleId,url,title,content,bitmap,this);
            }
            else{
                showToast("暂时不支持分享功能");
            }
        }
    }
}
