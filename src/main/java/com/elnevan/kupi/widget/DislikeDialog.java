/*
 * Builds a plain list of reason names from the filter words given to the constructor. Names keep
 * the same order as the words, so a tapped row's position indexes straight back into filterWords.
 * The item listener is read at tap time, so it may be set before or after the dialog is shown.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists an ad's "not interested" reasons. Tapping one reports it and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    private final List<FilterWord> filterWords;
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = filterWords;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        // The constructor's list is read here when the dialog is first created: a null list
        // throws, and an empty one shows an empty list.
        for (FilterWord filterWord : filterWords) {
            names.add(filterWord.getName());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onDislikeItemClick != null) {
                    // position matches filterWords directly because names was filled in the same
                    // order.
                    onDislikeItemClick.onItemClick(filterWords.get(position));
                }
                // The dialog closes after every tap, whether or not a listener is set.
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
