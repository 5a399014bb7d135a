/*
 * Base for the view cards: the constructor stores the context and an inflater, then calls
 * buildCardView, so subclasses build their views before their own field initializers run.
 */
package com.jalrilio.applock.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseCard {
    protected Context mContext;
    protected LayoutInflater mInflater;

    public BaseCard(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        buildCardView();
    }

    public abstract void buildCardView();

    public abstract View getCardView();

}
