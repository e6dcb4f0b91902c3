/*
 * Builds a grid of square category tiles at runtime. Tapping a tile starts
 * CategorySearchResultActivity with the tapped category in the "category" extra. An instance
 * initializer fills catArray once per instance: it uses a German order when the default locale
 * language is "de" and a common order otherwise. onCreateView inflates the layout, converts the
 * 4dp gap to pixels and waits for the first global layout, because tile size comes from the
 * container's measured size: its width on phones, its height when the use_landscape resource is
 * true. Each tile carries its catArray index as its tag, and the single shared click listener
 * reads that tag back to pick the category.
 */
package com.meltadex.pixabayapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.activities.CategorySearchResultActivity;
import com.meltadex.pixabayapp.adapters.MainActivityFragmentAdapter;
import com.meltadex.pixabayapp.api.SearchAPIConstants;
import com.meltadex.pixabayapp.util.CategorieObject;

import java.util.Locale;

/**
 * This fragments shows the categories, which can be chosen for a search
 */

public class CategoriesFragment extends Fragment {
    /**
     * Root view inflated in onCreateView and handed back to the framework as this fragment's view.
     */
    private View mMainView;

    /**
     * Set only by newInstance, directly on the object rather than through the arguments Bundle, so
     * an instance the framework recreates through the empty constructor has it null.
     */
    private MainActivityFragmentAdapter mMainActivityFragmentAdapter;

    /**
     * Pixel value worked out in onCreateView from the screen density: at density 3.0, 4 * 3 + 0.5
     * = 12.5 truncates to 12 px. It is null until then, and both layout methods run only from the
     * layout callback registered after it is set.
     */
    private Integer BORDER; // Needed for the definition of the distance between 2 cells

    /**
     * Tiles are placed in it only by their left and top margins, with no rules relating one tile
     * to another.
     */
    private RelativeLayout mCategorieContainer; //This is the RelativeLayout, which will contain all the categories

    /**
     * Always holds 20 entries; an entry's position is both its tile order and the tag the click
     * listener reads back.
     */
    private CategorieObject[] catArray; //An array with the categorieObject is created. Important for the display of the corresponding the category icons.

    /**
     * One listener shared by every tile; it must be assigned before the first global layout
     * callback attaches it to the tiles.
     */
    private View.OnClickListener mCategorieOnClickListener;

    {
        // Runs for every new instance before the constructor body, at a point where catArray is
        // still null, so the locale is read once per instance at creation time.
        if (catArray == null) {
            fillCatArray(); //Category order is set here
        }
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * setup goes through the separate newInstance factory.
     */
    public CategoriesFragment(){
    }

    public static CategoriesFragment newInstance(MainActivityFragmentAdapter mainActivityFragmentAdapter) {
        CategoriesFragment f = new CategoriesFragment();
        f.mMainActivityFragmentAdapter = mainActivityFragmentAdapter;
        return f;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // density is the pixels-per-dp factor; adding 0.5 before the int cast rounds to the
        // nearest pixel instead of always rounding down.
        final float scale = getContext().getResources().getDisplayMetrics().density;
        BORDER = (int) (4 * scale + 0.5f); // creates a 4dp border

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mMainView = inflater.inflate(R.layout.fragment_categories, container, false);//Inflate fragment

        mCategorieContainer = mMainView.findViewById(R.id.categorieContainer_RL);

        // During onCreateView the container has not been measured yet and getWidth and getHeight
        // return 0, so tile creation waits for the first layout pass.
        mCategorieContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() { //No action done till the view has fully been measured and lay out in the relative layout
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the tiles are built only once; otherwise adding them
                        // triggers another layout pass, and every later pass would add a further
                        // full set.
                        mCategorieContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Tablets size the grid against the container height and phones against
                        // its width; categorieToImageId checks the same flag, so the image set
                        // always matches the layout.
                        if (getResources().getBoolean(R.bool.use_landscape)) { //check if column width or column height is used in devices
                            createCategorieLayoutTablet(mCategorieContainer.getHeight());
                        } else {
                            createCategorieLayoutPhone(mCategorieContainer.getWidth());
                        }
                    }
                });

        // Assigned after the layout listener is registered but still in time, since onGlobalLayout
        // can only run after this method returns and the view has been laid out.
        mCategorieOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CategorySearchResultActivity.class);
                // The tag is the Integer index set by the layout methods, so the cast unboxes it
                // into a catArray position; the Category enum goes into the Intent as a
                // Serializable extra.
                i.putExtra("category",catArray[(int)view.getTag()].getCategory());
                startActivity(i);
            }

        };



        return mMainView; //return the inflated view
    }


    /**
     * Lays out three square columns across the given width, with BORDER between them. Example:
     * width 1080 and BORDER 12 give cells of (1080 - 24) / 3 = 352 px and left margins of 0, 364
     * and 728, so the third column ends exactly at 1080. Rows stack downward with the same 364 px
     * step.
     */
    private void createCategorieLayoutPhone(Integer width){
        // Integer division drops the remainder: a width of 1081 gives 1057 / 3 = 352 with 1 px
        // left unused at the right edge.
        Integer cellWidth = (width - (BORDER*2))/3;
        Integer arrPointer = 0; //tracks the current categorie in the categorie array
        // 20 / 3f is 6.67, which rounds up to 7 rows, so the last row has room for three tiles but
        // only indices 18 and 19 are left.
        for (int j = 0 ; j < Math.ceil((float)catArray.length/3) ; j++) {  // rows = amount of categories / 3 rounded up
            for (int i = 0 ; i < 3 ; i++){ // 3 columns
                // Skips the empty slot for index 20 in the last row; arrPointer still advances,
                // which does no harm because both loops end right after.
                if (arrPointer < catArray.length) {
                    RelativeLayout rl = new RelativeLayout(getActivity()); //for image and text on top + description at bottom
                    RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(cellWidth, cellWidth); //cells are squares
                    // Row-major placement: the tile at row j, column i has index j * 3 + i. For
                    // example, index 10 sits at row 3, column 1, with a top margin of 3 * 364 =
                    // 1092 px using the numbers above.
                    rlP.setMargins((cellWidth + BORDER) * i, (cellWidth + BORDER) * j, 0, 0);   //set top and left margins for the rl
                    rl.setLayoutParams(rlP);
                    // Ties this tile to its catArray entry for the shared click listener.
                    rl.setTag(arrPointer);
                    ImageView iv = new ImageView(getActivity());
                    iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)); //fill the whole Layout
                    iv.setImageResource(categorieToImageId(catArray[arrPointer].getCategory()));
                    iv.setClickable(false); //to avoid filtering of OnClickListener event
                    //add categorie text to the categories
                    TextView tv = new TextView(getActivity());
                    RelativeLayout.LayoutParams tvP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);   //width is fill parent, height is automatically set to the required height
                    tvP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(tvP);
                    tv.setText(categorieToString(catArray[arrPointer].getCategory()));
                    tv.setBackgroundColor(getResources().getColor(R.color.black_transparent_darker));
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv.setClickable(false); //to avoid filtering of OnClickListener event
                    // The image is added before the text, so the text strip is drawn over the
                    // lower edge of the image.
                    rl.addView(iv);
                    rl.addView(tv);
                    // Set on the cell rather than its children, so a tap anywhere on the tile
                    // reaches the shared listener.
                    rl.setOnClickListener(mCategorieOnClickListener);
                    mCategorieContainer.addView(rl);
                }
                arrPointer++;
            }
        }
    }

    /**
     * Builds the same tiles as the phone grid, but sizes them from the height so that three rows
     * fill the container height and the columns run sideways. Example: height 900 and BORDER 12
     * give cells of (900 - 24) / 3 = 292 px, with row tops at 0, 304 and 608.
     */
    private void createCategorieLayoutTablet(Integer height){
        Integer cellWidth = (height - (BORDER*2))/3;
        Integer arrPointer = 0; //tracks the current categorie in the categorie array

        //If landscape mode, draw from left to right, up to down

        //for every row. row is setMargin dependent.
        for (int j = 0 ; j < 3 ; j++) {  // 3 columns
            //for height per column
            for (int i = 0 ; i < Math.ceil((float)catArray.length/3) ; i++){ // rows = amount of categories / 3 rounded up
                // j sets the top margin and i the left margin, so the outer loop walks three rows
                // and the inner loop walks ceil(20 / 3) = 7 columns. The index is j * 7 + i, so
                // the first row holds indices 0 to 6 and the last row holds 14 to 19, with the
                // slot for 20 skipped here.
                if (arrPointer < catArray.length) {
                    RelativeLayout rl = new RelativeLayout(getActivity()); //for image and text on top + description at bottom
                    RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(cellWidth, cellWidth); //cells are squares
                    rlP.setMargins((cellWidth + BORDER) * i, (cellWidth + BORDER) * j, 0, 0);   //set top and left margins for the rl
                    rl.setLayoutParams(rlP);
                    rl.setTag(arrPointer);
                    ImageView iv = new ImageView(getActivity());
                    iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)); //fill the whole Layout
                    iv.setImageResource(categorieToImageId(catArray[arrPointer].getCategory()));
                    iv.setClickable(false); //to avoid filtering of OnClickListener event
                    //add categorie text to the categories
                    TextView tv = new TextView(getActivity());
                    RelativeLayout.LayoutParams tvP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);   //width is fill parent, height is automatically set to the required height
                    tvP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(tvP);
                    tv.setText(categorieToString(catArray[arrPointer].getCategory()));
                    tv.setBackgroundColor(getResources().getColor(R.color.black_transparent_darker));
                    tv.setTextColor(Color.WHITE);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv.setClickable(false); //to avoid filtering of OnClickListener event
                    rl.addView(iv);
                    rl.addView(tv);
                    rl.setOnClickListener(mCategorieOnClickListener);
                    mCategorieContainer.addView(rl);
                }
                arrPointer++;
            }
        }
    }

    /**
     * Maps a category to its localized label through string resources. A constant not listed falls
     * through to the literal "error", and a null category makes the enum switch throw
     * NullPointerException.
     */
    private String categorieToString(SearchAPIConstants.Category c){
        switch (c){
            case ANIMALS:
               return getString(R.string.t_kat_animals);
            case BACKGROUNDS:
                return getString(R.string.t_kat_backgrounds);
            case BUILDINGS:
                return getString(R.string.t_kat_buildings);
            case BUSINESS:
                return getString(R.string.t_kat_business);
            case COMPUTER:
                return getString(R.string.t_kat_computer);
            case EDUCATION:
                return getString(R.string.t_kat_education);
            case FASHION:
                return getString(R.string.t_kat_fashion);
            case FEELINGS:
                return getString(R.string.t_kat_feelings);
            case FOOD:
                return getString(R.string.t_kat_food);
            case HEALTH:
                return getString(R.string.t_kat_health);
            case INDUSTRY:
                return getString(R.string.t_kat_industry);
            case MUSIC:
                return getString(R.string.t_kat_music);
            case NATURE:
                return getString(R.string.t_kat_nature);
            case PEOPLE:
                return getString(R.string.t_kat_people);
            case PLACES:
                return getString(R.string.t_kat_places);
            case RELIGION:
                return getString(R.string.t_kat_religion);
            case SCIENCE:
                return getString(R.string.t_kat_science);
            case SPORTS:
                return getString(R.string.t_kat_sports);
            case TRANSPORTATION:
                return getString(R.string.t_kat_transportation);
            case TRAVEL:
                return getString(R.string.t_kat_travel);
        }
        return "error";
    }

    /**
     * Returns the drawable for a category from one of two image sets, chosen by the same
     * use_landscape flag as the layout. An unlisted constant falls back to logo_white, and a null
     * category throws from the switch.
     */
    private int categorieToImageId(SearchAPIConstants.Category c) {
        if (getResources().getBoolean(R.bool.use_landscape)) {  //for tablets
            switch (c) {
                case ANIMALS:
                    return R.drawable.cat_anim_tabl;
                case BACKGROUNDS:
                    return R.drawable.cat_back_tabl;
                case BUILDINGS:
                    return R.drawable.cat_build_tabl;
                case BUSINESS:
                    return R.drawable.cat_busi_tabl;
                case COMPUTER:
                    return R.drawable.cat_comp_tabl;
                case EDUCATION:
                    return R.drawable.cat_educ_tabl;
                case FASHION:
                    return R.drawable.cat_fash_tabl;
                case FEELINGS:
                    return R.drawable.cat_feel_tabl;
                case FOOD:
                    return R.drawable.cat_food_tabl;
                case HEALTH:
                    return R.drawable.cat_heal_tabl;
                case INDUSTRY:
                    return R.drawable.cat_indu_tabl;
                case MUSIC:
                    return R.drawable.cat_musi_tabl;
                case NATURE:
                    return R.drawable.cat_natu_tabl;
                case PEOPLE:
                    return R.drawable.cat_peop_tabl;
                case PLACES:
                    return R.drawable.cat_plac_tabl;
                case RELIGION:
                    return R.drawable.cat_reli_tabl;
                case SCIENCE:
                    return R.drawable.cat_scie_tabl;
                case SPORTS:
                    return R.drawable.cat_spor_tabl;
                case TRANSPORTATION:
                    return R.drawable.cat_tran_tabl;
                case TRAVEL:
                    return R.drawable.cat_trav_tabl;
            }
        } else { //for phones
            switch (c) {
                case ANIMALS:
                    return R.drawable.cat_anim;
                case BACKGROUNDS:
                    return R.drawable.cat_back;
                case BUILDINGS:
                    return R.drawable.cat_build;
                case BUSINESS:
                    return R.drawable.cat_busi;
                case COMPUTER:
                    return R.drawable.cat_comp;
                case EDUCATION:
                    return R.drawable.cat_educ;
                case FASHION:
                    return R.drawable.cat_fash;
                case FEELINGS:
                    return R.drawable.cat_feel;
                case FOOD:
                    return R.drawable.cat_food;
                case HEALTH:
                    return R.drawable.cat_heal;
                case INDUSTRY:
                    return R.drawable.cat_indu;
                case MUSIC:
                    return R.drawable.cat_musi;
                case NATURE:
                    return R.drawable.cat_natu;
                case PEOPLE:
                    return R.drawable.cat_peop;
                case PLACES:
                    return R.drawable.cat_plac;
                case RELIGION:
                    return R.drawable.cat_reli;
                case SCIENCE:
                    return R.drawable.cat_scie;
                case SPORTS:
                    return R.drawable.cat_spor;
                case TRANSPORTATION:
                    return R.drawable.cat_tran;
                case TRAVEL:
                    return R.drawable.cat_trav;
            }
        }
        return R.drawable.logo_white;
    }

    /**
     * Fill categorie array with the categories in the default
     * or the german order
     */
    private void fillCatArray(){
        // Both branches fill all 20 slots, so no entry is left null for the layout loops or the
        // click listener.
        catArray = new CategorieObject[20];
        // Language code of the default locale, such as "de"; only that code gets the alternate
        // order, and every other language gets the default one.
        String language = Locale.getDefault().getLanguage();
        switch (language){  //taste every language which will have another order of the category list
            case "de": catArray[0] = new CategorieObject(1, SearchAPIConstants.Category.BUILDINGS,1);
                catArray[1] = new CategorieObject(2, SearchAPIConstants.Category.BUSINESS,2);
                catArray[2] = new CategorieObject(3, SearchAPIConstants.Category.COMPUTER,3);
                catArray[3] = new CategorieObject(4, SearchAPIConstants.Category.FEELINGS,4);
                catArray[4] = new CategorieObject(5, SearchAPIConstants.Category.FOOD,5);
                catArray[5] = new CategorieObject(6, SearchAPIConstants.Category.HEALTH,6);
                catArray[6] = new CategorieObject(7, SearchAPIConstants.Category.BACKGROUNDS,7);
                catArray[7] = new CategorieObject(8, SearchAPIConstants.Category.INDUSTRY,8);
                catArray[8] = new CategorieObject(9, SearchAPIConstants.Category.PEOPLE,9);
                catArray[9] = new CategorieObject(10, SearchAPIConstants.Category.FASHION,10);
                catArray[10] = new CategorieObject(11, SearchAPIConstants.Category.MUSIC,11);
                catArray[11] = new CategorieObject(12, SearchAPIConstants.Category.NATURE,12);
                catArray[12] = new CategorieObject(13, SearchAPIConstants.Category.PLACES,13);
                catArray[13] = new CategorieObject(14, SearchAPIConstants.Category.TRAVEL,14);
                catArray[14] = new CategorieObject(15, SearchAPIConstants.Category.RELIGION,15);
                catArray[15] = new CategorieObject(16, SearchAPIConstants.Category.EDUCATION,16);
                catArray[16] = new CategorieObject(17, SearchAPIConstants.Category.SPORTS,17);
                catArray[17] = new CategorieObject(18, SearchAPIConstants.Category.ANIMALS,18);
                catArray[18] = new CategorieObject(19, SearchAPIConstants.Category.TRANSPORTATION,19);
                catArray[19] = new CategorieObject(20, SearchAPIConstants.Category.SCIENCE,20);
                break;
            default: catArray[0] = new CategorieObject(1, SearchAPIConstants.Category.ANIMALS,1);
                catArray[1] = new CategorieObject(2, SearchAPIConstants.Category.BACKGROUNDS,2);
                catArray[2] = new CategorieObject(3, SearchAPIConstants.Category.BUILDINGS,3);
                catArray[3] = new CategorieObject(4, SearchAPIConstants.Category.BUSINESS,4);
                catArray[4] = new CategorieObject(5, SearchAPIConstants.Category.COMPUTER,5);
                catArray[5] = new CategorieObject(6, SearchAPIConstants.Category.EDUCATION,6);
                catArray[6] = new CategorieObject(7, SearchAPIConstants.Category.FASHION,7);
                catArray[7] = new CategorieObject(8, SearchAPIConstants.Category.FEELINGS,8);
                catArray[8] = new CategorieObject(9, SearchAPIConstants.Category.FOOD,9);
                catArray[9] = new CategorieObject(10, SearchAPIConstants.Category.HEALTH,10);
                catArray[10] = new CategorieObject(11, SearchAPIConstants.Category.INDUSTRY,11);
                catArray[11] = new CategorieObject(12, SearchAPIConstants.Category.MUSIC,12);
                catArray[12] = new CategorieObject(13, SearchAPIConstants.Category.NATURE,13);
                catArray[13] = new CategorieObject(14, SearchAPIConstants.Category.PEOPLE,14);
                catArray[14] = new CategorieObject(15, SearchAPIConstants.Category.PLACES,15);
                catArray[15] = new CategorieObject(16, SearchAPIConstants.Category.RELIGION,16);
                catArray[16] = new CategorieObject(17, SearchAPIConstants.Category.SCIENCE,17);
                catArray[17] = new CategorieObject(18, SearchAPIConstants.Category.SPORTS,18);
                catArray[18] = new CategorieObject(19, SearchAPIConstants.Category.TRANSPORTATION,19);
                catArray[19] = new CategorieObject(20, SearchAPIConstants.Category.TRAVEL,20);
                break;
        }

    }
}
