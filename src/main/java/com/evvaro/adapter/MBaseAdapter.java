/*
 * Base adapter whose subclasses take replacement data of type T through setArrayList.
 */
package com.evvaro.adapter;

import android.widget.BaseAdapter;

public abstract class MBaseAdapter<T> extends BaseAdapter {
	public abstract void setArrayList(T arraylist);
}
