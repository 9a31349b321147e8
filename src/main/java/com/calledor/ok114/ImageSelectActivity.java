/*
 * Lists the images MediaStore holds on external storage, newest first, as checkable path rows and
 * returns the checked ones as ImageData in the result Intent. The images and paths lists grow in
 * the same cursor loop, so list row i and images.get(i) are the same picture; the row listener
 * caps the count, and the done button enforces the minimum.
 */
package com.calledor.ok114;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calledor.model.ImageData;

import java.util.ArrayList;

/*
 * Class		: ImageSelectActivity
 *
 * Content		: 기기의 사진을 골라 돌려준다 (max_select 장까지, min_select 장 이상)
 */
public class ImageSelectActivity extends Activity {
    private ListView imageList;
    private ArrayList<ImageData> images = new ArrayList<>();
    private int maxSelect, minSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);

        // Both limits default to 1, so a caller that sets neither must get exactly one image
        // picked.
        maxSelect = getIntent().getIntExtra("max_select", 1);
        minSelect = getIntent().getIntExtra("min_select", 1);

        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(new ImageData(cursor.getLong(0), cursor.getString(1)));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }

        imageList = findViewById(R.id.image_list);
        imageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 최대 장수를 넘으면 선택 취소
                if (imageList.getCheckedItemCount() > maxSelect) {
                    // With max_select 3, a tap that makes the checked count 4 unchecks that same
                    // row, leaving 3.
                    imageList.setItemChecked(position, false);
                }
            }
        });

        findViewById(R.id.btnSelectDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageData> selected = new ArrayList<>();
                SparseBooleanArray checked = imageList.getCheckedItemPositions();
                // Walks rows in list order, so the result stays newest first; rows never checked
                // read as false.
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(images.get(i));
                    }
                }
                // With min_select 2 and one row checked, only a toast shows; the activity stays
                // open and sets no result.
                if (selected.size() < minSelect) {
                    Toast.makeText(ImageSelectActivity.this, getString(R.string.image_select_min, minSelect), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The caller must read the list back as Parcelables under Intent.EXTRA_TEXT.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_TEXT, selected));
                finish();
            }
        });
    }
}
