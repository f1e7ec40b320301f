/*
 * Collects a text description and pictures picked through the system content chooser, then submits
 * both as one feedback through the feedback manager. The images list is shared by the adapter,
 * which shows each picked bitmap with a delete control, and by submit, which compresses each
 * picture to JPEG when sending. A pick goes out through startActivityForResult with REQUEST_IMAGE,
 * and onActivityResult decodes the returned stream into a Bitmap. The submit button is disabled
 * while sending and enabled again on failure; on success a toast is shown and removeActivity is
 * called.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedback;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.adapter.HelpFeedImgAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.base.BaseQuickAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Help and feedback: a description and optional pictures sent to the feedback service.
 */
public class HelpFeedActivity extends BackBaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this request code to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE = 1;

    EditText et_feedback;
    View bt_submit;
    /**
     * The adapter gets this same list object, so the shown thumbnails change only when this list
     * is changed and notifyDataSetChanged is called.
     */
    List<Bitmap> images = new ArrayList<>();
    HelpFeedImgAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_feed;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.title_help_feed);
        et_feedback = findViewById(R.id.et_feedback);
        bt_submit = findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        findViewById(R.id.tv_add_img).setOnClickListener(this);
        adapter = new HelpFeedImgAdapter(this, R.layout.item_help_feed_img, images);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                if (view.getId() == R.id.iv_delete_img) {
                    // The adapter's position indexes images directly, because both use the same
                    // list.
                    images.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        RecyclerView rv_feed_img = findViewById(R.id.rv_feed_img);
        rv_feed_img.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_feed_img.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add_img) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        } else if (view.getId() == R.id.bt_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns without change when the pick was cancelled, the request code is another one, or
        // no URI came back.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream. decodeStream gives null when the data is not a
        // decodable image, and the null check below handles that.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Unreadable picture: reported below like an undecodable one.
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.help_feed_bad_image, Toast.LENGTH_SHORT).show();
            return;
        }
        images.add(bitmap);
        adapter.notifyDataSetChanged();
    }

    private void submit() {
        String text = et_feedback.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.help_feed_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        ACFeedback feedback = new ACFeedback();
        feedback.addFeedback("description", text);
        for (Bitmap bitmap : images) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each picture is compressed at quality 80 of 100 and added under the same "pictures"
            // key, once per call. The work is redone on every submit, so a retry compresses again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            feedback.addFeedbackPicture("pictures", out.toByteArray());
        }
        // Disabled so that a second tap cannot send the feedback twice; success leaves the screen,
        // so only the error path enables it again.
        bt_submit.setEnabled(false);
        AC.feedbackMgr().submitFeedback(feedback, new VoidCallback() {
            @Override
            public void success() {
                Toast.makeText(HelpFeedActivity.this, R.string.help_feed_sent, Toast.LENGTH_SHORT).show();
                removeActivity();
            }

            @Override
            public void error(ACException e) {
                // Puts back the button so the user can retry with the same text and pictures,
                // which are still in the fields and list.
                bt_submit.setEnabled(true);
                Toast.makeText(HelpFeedActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
