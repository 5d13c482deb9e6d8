/*
 * Hosts a FancySearchFragment that runs one voice search and reports back to the activity that
 * launched it. Callers open it through start(), which sets the intent flag that onCreate requires
 * and plays the enter animation. The search starts once the activity is first created. It is
 * aborted on back press, and aborted and closed on any pause that is not already a finish. A
 * result is stored in the Houndify instance and RESULT_OK is returned with an empty intent.
 */
package com.landarix.android.fd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landarix.android.voicesdk.R;

public class HoundifyVoiceSearchActivity extends Activity implements AbsSearchFragment.Listener {

    private static final String SAFE_TOKEN = "you_must_start_with_me";

    private FancySearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws on any launch whose intent lacks the true flag set by start(), so start() is the
        // only working entry point.
        if (getIntent().getBooleanExtra(SAFE_TOKEN, false) == false) {
            throw new IllegalStateException("You can only start this activity from the Houndify class");
        }
        setContentView(R.layout.houndify_activity_voice);
        // The fragment manager restores the fragment after recreation, so it is looked up first
        // and created only when absent, which avoids adding a second copy.
        searchFragment = (FancySearchFragment) getFragmentManager().findFragmentById(R.id.content_root);
        if (searchFragment == null) {
            searchFragment = FancySearchFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .add(R.id.content_root, searchFragment)
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A non-null saved state means a recreation, so the search is started only on a fresh
        // launch.
        if (savedInstanceState == null) {
            searchFragment.startSearch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When finish() caused this pause, as it does after onResult, isFinishing() is true and
        // the abort is skipped.
        if (isFinishing() == false) {
            searchFragment.abortSearch();
            // Abort and close the search whenever the activity gets paused.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        searchFragment.abortSearch();
    }

    @Override
    public void onResult(HoundSearchResult result) {
        // The intent carries no data; the result itself is read back from the Houndify instance.
        setResult(Activity.RESULT_OK, new Intent());
        Houndify.get(this).setLastResult(result);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Paired with start(): zero means no enter animation here, and the same custom exit
        // animation is used whether the activity closes by result or by pause.
        overridePendingTransition(0, R.anim.houndify_search_exit);
    }

    static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, HoundifyVoiceSearchActivity.class);
        intent.putExtra(SAFE_TOKEN, true);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.houndify_search_enter, 0);
    }

}
