/*
 * Makes a suggestion string Parcelable so the floating search view's suggestion model can be
 * written to and read from a Parcel. writeToParcel and the Parcel constructor must handle the same
 * single string in the same order.
 */
package com.garrofen.runnersplaza.componet;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One search history text offered as a suggestion; its body is the text itself.
 */
public class SearchSuggestionItem implements SearchSuggestion {

    private final String text;

    public SearchSuggestionItem(String text) {
        this.text = text;
    }

    private SearchSuggestionItem(Parcel in) {
        text = in.readString();
    }

    @Override
    public String getBody() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding items from a Parcel;
     * createFromParcel reads back what writeToParcel wrote.
     */
    public static final Creator<SearchSuggestionItem> CREATOR = new Creator<SearchSuggestionItem>() {
        @Override
        public SearchSuggestionItem createFromParcel(Parcel in) {
            return new SearchSuggestionItem(in);
        }

        @Override
        public SearchSuggestionItem[] newArray(int size) {
            return new SearchSuggestionItem[size];
        }
    };
}
