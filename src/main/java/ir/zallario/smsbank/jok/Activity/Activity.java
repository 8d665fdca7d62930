/*
 * Base screen class that can wrap each content view in a shared frame layout. When onCreate is
 * asked to use the base layout, uiMakeBase sets activity_base as the window content and keeps its
 * FrameLayout in base. From then on, every setContentView overload replaces that container's
 * children instead of the window content, and view lookups search only inside it. Server and
 * publisher values are read from Application, so subclasses need no reference of their own.
 */
package ir.zallario.smsbank.jok.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Application;
import ir.zallario.smsbank.jok.logic.Server;

import java.util.ArrayList;

public class Activity<T extends Activity<?>> extends ir.zallario.libs.tools.app.Activity<T> {

    // container inside the base layout that receives the content views, when used
    private FrameLayout base;

    public Server getServer() {
        return Application.getServer();
    }

    public int getPublisher() { return Application.getPublisher(); }

    /**
     * The shorter overloads forward here with useBaseLayout false, so the base frame is only built
     * when a subclass asks for it.
     */
    public void onCreate(Bundle savedInstanceState, boolean wantTitle, boolean useBaseLayout) {
        super.onCreate(savedInstanceState, wantTitle);

        if (useBaseLayout)
            uiMakeBase();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean wantTitle) {
        onCreate(savedInstanceState, wantTitle, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, false);
    }

    /**
     * Must run before any setContentView call, because base stays null until now and earlier
     * content would go straight to the window. Calls super.setContentView to skip this class's
     * redirect.
     */
    protected void uiMakeBase() {
        super.setContentView(R.layout.activity_base);

        base = (FrameLayout) super.findViewById(R.id.base);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (base != null) {
            // The container holds one content view at a time, so a second call replaces the first.
            base.removeAllViews();
            base.addView(view, params);
        }

        else
            super.setContentView(view, params);
    }

    @Override
    public void setContentView(View view) {
        // Fills the container in both directions, then goes through the two-argument overload
        // above.
        if (base != null) {
            setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        else
            super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (base != null)
            setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));

        else
            super.setContentView(layoutResID);
    }

    @Override
    public View findViewById(int id) {
        return base != null ? base.findViewById(id) : super.findViewById(id);
    }

    public View findViewWithTag(Object tag) {
        // Without a base layout this returns null rather than searching the whole window.
        if (base != null)
            return base.findViewWithTag(tag);

        else
            return null;
    }

    public void findViewsWithText(ArrayList<View> outViews, CharSequence searched, int flags) {
        // Leaves outViews untouched when there is no base layout.
        if (base != null)
            base.findViewsWithText(outViews, searched, flags);
    }
}
