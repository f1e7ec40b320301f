/*
 * Shows one string of the protocol_pages array at a time; the previous and next buttons move the
 * index held in page through showPage, which also writes the 1-based indicator.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;

/**
 * The user agreement and privacy policy, one page at a time with an "n/N" indicator.
 */
public class ProtocolActivity extends BackBaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.tv_page_indicator)
    TextView tv_page_indicator;

    private String[] pages;
    private int page;

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_protocol);
        pages = getResources().getStringArray(R.array.protocol_pages);
        findViewById(R.id.tv_prev_page).setOnClickListener(this);
        findViewById(R.id.tv_next_page).setOnClickListener(this);
        showPage(0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_prev_page) {
            showPage(page - 1);
        } else if (view.getId() == R.id.tv_next_page) {
            showPage(page + 1);
        }
    }

    private void showPage(int index) {
        // Out-of-range steps are ignored, so previous on the first page and next on the last do
        // nothing. With an empty array nothing is shown and page stays 0.
        if (index < 0 || index >= pages.length) return;
        page = index;
        ((TextView) findViewById(R.id.tv_protocol_page)).setText(pages[page]);
        // The indicator is 1-based: index 2 of 5 pages shows 3/5.
        tv_page_indicator.setText((page + 1) + "/" + pages.length);
    }
}
