/*
 * Shows a detail page for one item built from intent extras: its thumbnail in a carousel, its
 * name, material and methods. A back button closes the page, and the purchase button opens
 * ProductDetail with the item's name and id.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzx.jipeihao.widget.ImageCarouselLayout;

import java.util.ArrayList;

public class PracticeAcitivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);

        // Every field here comes from these extras, and a missing key leaves its text view set to
        // null.
        Bundle bundle = getIntent().getExtras();
        String thumb = bundle.getString("thumb");
        String material = bundle.getString("material");
        final String goodsName = bundle.getString("goodsName");
        String methods = bundle.getString("methods");
        final String goodsId = bundle.getString("goodsId");

        final ImageCarouselLayout mAdView = (ImageCarouselLayout) findViewById(R.id.ad_view);
        // The carousel gets at most one image, the thumb.
        final ArrayList<String> imageUrlList = new ArrayList<String>();
        // An empty thumb is skipped.
        if(!TextUtils.isEmpty(thumb)){
        	imageUrlList.add(thumb);
        }
        // Image taps do nothing.
        mAdView.setImageResources(imageUrlList, new ImageCarouselLayout.ImageCycleViewListener() {
            @Override
            public void onImageClick(int i, View imageView) {
            }
        });
        ((TextView) findViewById(R.id.material)).setText(material);
        ((TextView) findViewById(R.id.title)).setText(goodsName);
        ((TextView) findViewById(R.id.methods)).setText(methods);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.bt_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only goodsName and goodsId are forwarded; ProductDetail gets no other item data
            	// from this page.
            	Intent intent = new Intent(getApplicationContext(),ProductDetail.class);
                intent.putExtra("goodsName", goodsName);
                intent.putExtra("goodsId", goodsId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
