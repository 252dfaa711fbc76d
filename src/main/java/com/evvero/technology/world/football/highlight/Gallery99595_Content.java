/*
 * Shows one photo. The screen reads the photo's file name from a string array at the index in the
 * Intent, opens that file from the app's assets and shows it in the layout's photo view. Toolbar,
 * title and Up come from AndromoActivity, and the dashboard's class list decides whether Up is
 * shown.
 */
package com.evvero.technology.world.football.highlight;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo of the gallery, the one at the "index_position" extra.
 */
public class Gallery99595_Content extends AndromoActivity {

    /**
     * Holds no state, so one static instance serves every screen.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already set the layout and installed the toolbar
        // that shows this title.
        setToolbarTitle(R.string.Gallery99595_activity_title);

        // A missing extra gives 0, the first photo. An index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoFile = getResources().getStringArray(R.array.Gallery99595_photo_files)[position];
        // try-with-resources closes the asset stream whether decoding succeeds or not.
        try (InputStream in = getAssets().open("Gallery99595/gallery_654693_574534_99595/" + photoFile)) {
            ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(in, photoFile));
        } catch (IOException e) {
            // The photo is missing: the screen stays empty.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery99595_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Up shows only if this class's fully qualified name is in the dashboard's class list.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // AndromoActivity.onCreate calls this before the title and photo steps, which both need
        // this layout.
        setContentView(R.layout.photo_content_main);
    }
}
