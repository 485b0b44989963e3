/*
 * Click handler whose type picks the action on a GetVipActivity target. Type 0 goes back, 1 to 3
 * select and highlight that item index, 4 and 5 open the terms or privacy page, 6 restores
 * purchases behind a progress spinner, and 7 reselects the current item. The target is stored as
 * Object and cast in each case, so a target of another class throws ClassCastException on click.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.billing.BillingActivity;
import app.billing.BillingManager;
import app.billing.RestoreErrorConsumer;
import app.billing.RestoreSuccessConsumer;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.pellarex.vfx.ui.activity.GetVipActivity;
import com.pellarex.vfx.ui.activity.Web;

import io.reactivex.Observable;

public final class VipClickListener implements View.OnClickListener {
    // Selects which action onClick() performs.
    public final int type;
    public final Object target;

    public VipClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ((GetVipActivity) this.target).onBackPressed();
                return;
            case 1:
                ((GetVipActivity) this.target).selectItem(1);
                ((GetVipActivity) this.target).highlightItem(1);
                return;
            case 2:
                ((GetVipActivity) this.target).selectItem(2);
                ((GetVipActivity) this.target).highlightItem(2);
                return;
            case 3:
                ((GetVipActivity) this.target).selectItem(3);
                ((GetVipActivity) this.target).highlightItem(3);
                return;
            case 4:
                // A null target reaches the throw null below and raises NullPointerException.
                Activity activity = (GetVipActivity) this.target;
                if (activity != null) {
                    Uri parse = Uri.parse(Web.TERMS_OF_SERVICE_URL);
                    Intent intent = new Intent("android.intent.action.VIEW", parse);
                    // If no app can handle the view intent, or starting it fails in any other way,
                    // the exception is caught and the click does nothing.
                    try {
                        activity.startActivity(intent);
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                } else {
                    throw null;
                }
            case 5:
                Activity activity2 = (GetVipActivity) this.target;
                if (activity2 != null) {
                    Uri parse2 = Uri.parse(Web.PRIVACY_AND_POLICY_URL);
                    Intent intent2 = new Intent("android.intent.action.VIEW", parse2);
                    // Same handling as the terms link: any failure to start the viewer is ignored.
                    try {
                        activity2.startActivity(intent2);
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                } else {
                    throw null;
                }
            case 6:
                BillingActivity activity3 = (GetVipActivity) this.target;
                if (activity3 != null) {
                    // Builds a non-cancellable spinner that dims the screen by half; it is handed
                    // to both consumers, which receive the outcome of the purchase query.
                    KProgressHUD hud = new KProgressHUD(activity3);
                    hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                    hud.setCancellable(false);
                    hud.setAnimationSpeed(2);
                    hud.setDimAmount(0.5f);
                    hud.show();
                    BillingManager billingManager = activity3.billingManager;
                    // If there is no billing manager, or queryPurchases returns no observable, the
                    // method returns without subscribing while the spinner is shown.
                    if (billingManager != null) {
                        Observable queryPurchases = billingManager.queryPurchases();
                        if (queryPurchases != null) {
                            queryPurchases.subscribe(new RestoreSuccessConsumer(activity3, hud), new RestoreErrorConsumer(hud));
                            return;
                        }
                        return;
                    }
                    return;
                }
                throw null;
            case 7:
                ((GetVipActivity) this.target).selectItem(((GetVipActivity) this.target).getSelectedItem());
                return;
            default:
                // A type outside 0 to 7 throws NullPointerException.
                throw null;
        }
    }
}
