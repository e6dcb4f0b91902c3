/*
 * Builds a keyword search request for the inherited image list, optionally narrowed to a category
 * and tagged with a language code taken from the device locale. newInstance sets the term and
 * category on the new fragment, builds the request from them, and stores the request, the term and
 * the category in the arguments. onCreate reads all three back. Because the request is built once,
 * at creation, it keeps the locale that was in effect at that time.
 */
package com.meltadex.pixabayapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltadex.pixabayapp.api.PixabaySearchRequest;
import com.meltadex.pixabayapp.api.SearchAPIConstants;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class extends regular list with method that prepares search request.
 */
public class SearchResultsFragment extends ImageListFragment {

    /**
     * Argument keys for the search term and category; the request itself is stored under "json".
     */
    protected static final String KEY_SEARCH_TERM = "searchTerm";
    protected static final String KEY_CATEGORY = "category";

    private String mSearchTerm;
    private SearchAPIConstants.Category mCategory;

    // newInstance constructor for creating fragment with arguments
    public static SearchResultsFragment newInstance(String searchTerm) {
        return newInstance(searchTerm, null);
    }

    public static SearchResultsFragment newInstance(String searchTerm, SearchAPIConstants.Category category) {

        SearchResultsFragment fragment = new SearchResultsFragment();
        // The fields must be set before generatePixabayRequest runs, because it reads both of
        // them.
        fragment.mSearchTerm = searchTerm;
        if (category != null) {
            fragment.mCategory = category;
        }
        PixabaySearchRequest request = fragment.generatePixabayRequest();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // The built request is stored ready-made, so onCreate restores it as it is instead of
        // building it again.
        args.putSerializable("json", request);
        args.putSerializable(KEY_SEARCH_TERM, searchTerm);
        if (category != null) {
            args.putSerializable(KEY_CATEGORY, category);
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a new request from mSearchTerm and, if one is set, mCategory, and adds a language
     * code for the default locale.
     */
    @Override
    public PixabaySearchRequest generatePixabayRequest() {
        PixabaySearchRequest req = new PixabaySearchRequest();
        req.setQueryString(mSearchTerm);
        if (mCategory != null) {
            req.setCategory(mCategory);
        }

        // getLanguage gives the bare language part of the locale: a device set to German in
        // Germany yields "de", which maps to DE below.
        String lang = Locale.getDefault().getLanguage();

        switch (lang) {
            case "en":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.EN);
                break;
            case "cs":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.CS);
                break;
            case "da":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.DA);
                break;
            case "de":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.DE);
                break;
            case "es":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.ES);
                break;
            case "fr":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.FR);
                break;
            case "id":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.ID);
                break;
            case "it":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.IT);
                break;
            case "hu":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.HU);
                break;
            case "nl":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.NL);
                break;
            case "no":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.NO);
                break;
            case "pl":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.PL);
                break;
            case "pt":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.PT);
                break;
            case "ro":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.RO);
                break;
            case "sk":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.SK);
                break;
            case "fi":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.FI);
                break;
            case "sv":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.SV);
                break;
            case "tr":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.TR);
                break;
            case "vi":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.VI);
                break;
            case "th":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.TH);
                break;
            case "bg":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.BG);
                break;
            case "ru":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.RU);
                break;
            case "el":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.EL);
                break;
            case "ja":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.JA);
                break;
            case "ko":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.KO);
                break;
            case "zh":
                req.setLanguageCode(SearchAPIConstants.LanguageCode.ZH);
                break;
            // Any language without a case of its own, for example "ar", falls back to EN.
            default:
                req.setLanguageCode(SearchAPIConstants.LanguageCode.EN);
                break;

        }

        return req;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Takes the request built in newInstance, with its original language code, instead of
            // calling generatePixabayRequest again.
            mRequest = (PixabaySearchRequest) args.getSerializable("json");
            mSearchTerm = args.getString(KEY_SEARCH_TERM);

            // The category is optional; when it is missing from the arguments, mCategory stays
            // null and no category is applied.
            Serializable serializable = args.getSerializable(KEY_CATEGORY);
            if (serializable != null) {
                mCategory = (SearchAPIConstants.Category) serializable;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
