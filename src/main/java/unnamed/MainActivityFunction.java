/*
 * Kotlin no-argument function that runs one of four MainActivity actions, chosen by type, and
 * returns Unit. Type 0 scrolls the nsv_container view to the current video position. Types 1 and 2
 * log a click event, inflate the filter or effect panel on first use and show it. Type 3 only
 * pauses, and any other type throws NullPointerException.
 */
package unnamed;

import android.view.View;
import android.view.ViewStub;

import app.core.tracking.EventTracker;
import app.core.tracking.TrackerHolder;
import app.res.ViewIds;

import com.pellarex.vfx.ui.activity.MainActivity;
import com.pellarex.vfx.ui.views.BottomView;
import com.pellarex.vfx.ui.views.FXHorizontalScrollView;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivityFunction extends Lambda<Unit> implements Function0<Unit> {
    public final MainActivity target;
    // Selects which action invoke() performs.
    public final int type;

    public MainActivityFunction(int type, MainActivity target) {
        // Arity 0, matching Function0.
        super(0);
        this.type = type;
        this.target = target;
    }

    @Override
    public final Unit invoke() {
        if (type == 0) {
            MainActivity mainActivity = this.target;
            FXHorizontalScrollView fXHorizontalScrollView = mainActivity.findViewById(ViewIds.nsv_container);
            mainActivity.scrollToTime(fXHorizontalScrollView, mainActivity.getViewModel().getVideoCurrentPosition());
        } else if (type == 1) {
            // The event carries an empty property map, and nothing is tracked while no tracker is
            // set.
            HashMap hashMap = new HashMap();
            EventTracker eventTracker = TrackerHolder.tracker;
            if (eventTracker != null) {
                eventTracker.track("ClickStyleFilter", hashMap);
            }
            // Making a ViewStub visible inflates its layout and removes the stub from the
            // hierarchy, so this branch and setupFilterView run only on the first call.
            if (this.target.findViewById(ViewIds.filter_view_sub) != null) {
                ViewStub viewStub = this.target.findViewById(ViewIds.filter_view_sub);
                viewStub.setVisibility(View.VISIBLE);
                this.target.setupFilterView();
            }
            // The panel is shown on every call, whether or not the stub was inflated just now.
            BottomView bottomView = this.target.findViewById(ViewIds.filter_view);
            if (bottomView != null) {
                bottomView.show();
            }
        } else if (type == 2) {
            HashMap hashMap = new HashMap();
            EventTracker eventTracker = TrackerHolder.tracker;
            if (eventTracker != null) {
                eventTracker.track("ClickEffectFilter", hashMap);
            }
            // Unlike the filter branch, this branch pauses playback before the effect panel opens.
            this.target.pauseOnInteraction();
            if (this.target.findViewById(ViewIds.effect_view_sub) != null) {
                ViewStub viewStub = this.target.findViewById(ViewIds.effect_view_sub);
                viewStub.setVisibility(View.VISIBLE);
                this.target.setupEffectView();
            }
            BottomView bottomView = this.target.findViewById(ViewIds.effect_view);
            if (bottomView != null) {
                bottomView.show();
            }
        } else if (type == 3) {
            this.target.pauseOnInteraction();
        } else {
            throw null;
        }
        return Unit.INSTANCE;
    }
}
