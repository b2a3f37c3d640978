package com.pelvazo.actions;

import b.a.a.a.bg;
import b.a.a.d.d;

import com.pelvazo.app.AppContext;
import com.pelvazo.id3.SubscriptionChargeTask;
import com.pelvazo.lyrics.ChargeItem;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lists the daily and monthly subscription offers and starts a charge task for the chosen one.
 */
public final class SubscriptionScreen extends BaseScreen implements a.a.a.a.h
{
    private a.a.a.a.g properties;
    private b.a.a.d.a.a_2 subscriptionParams;
    
    /**
     * properties must hold a Vector of ChargeItem under "subscriptions", which both a() and
     * "purchase" read.
     */
    public SubscriptionScreen(a.a.a.a.g properties)
    {
        this.properties = properties;
    }
    
    public final void a()
    {
        subscriptionParams = new b.a.a.d.a.a_2();
        
        Vector subArray = (Vector) this.properties.get("subscriptions");
        for (Enumeration e = subArray.elements(); e.hasMoreElements(); )
        {
            ChargeItem item = (ChargeItem) e.nextElement();
            
            // The type is matched case-insensitively. Items of any other type are not offered.
            if (item.type.toLowerCase().equals("daily"))
            {
                subscriptionParams.a("daily.enabled", "true");
                subscriptionParams.a("daily.id", item.itemId);
                subscriptionParams.a("daily.message", item.text);
            }
            else if (item.type.toLowerCase().equals("monthly"))
            {
                subscriptionParams.a("monthly.enabled", "true");
                subscriptionParams.a("monthly.id", item.itemId);
                subscriptionParams.a("monthly.message", item.text);
            }
        }
        
        this.screen = AppContext.openScreen("/xml/subscription_selection.xml", subscriptionParams);
        this.screen.w();
    }
    
    public final boolean a(Object command, Object[] params)
    {
        if ("purchase".equals(command))
        {
            // start purchase
            bg pricing = (bg) params[0];
            
            String productId = pricing.t();
            
            // A null id means no offer is selected.
            if (productId == null)
            {
                d.a(d.e("sub.select_subscription"));
                return false;
            }
            
            // check for a valid productId
            ChargeItem itemToPurchase = null;
            Vector subArray = (Vector) this.properties.get("subscriptions"); 
            for (Enumeration e = subArray.elements(); e.hasMoreElements(); )
            {
                ChargeItem item = (ChargeItem) e.nextElement();
                
                if (productId.equals(item.itemId))
                {
                    itemToPurchase = item;
                    break;
                }
            }
            
            if (itemToPurchase == null)
            {
                d.a(d.e("sub.select_subscription"));
                return false;
            }
            
            // initiate purchase
            AppContext.showPopup(d.e("sub.process_billing"));
            a.a.a.a.a_2.a(new SubscriptionChargeTask(itemToPurchase), this);
            AppContext.scheduleRefresh();
            return false;
        }
        else if ("cancel".equals(command))
        {
            // Shows a notice whose action is "home", then returns true, so the command is not
            // consumed here.
            d.a(d.e("sub.trial_ended_upgrade"),
                    64, "home", null);
        }
        return true;
    }
    
    public final void a(a.a.a.a.i event)
    {
        switch (event.a())
        {
            case 100:
            {
                AppContext.hidePopup();
                
                if (event.b() instanceof SubscriptionChargeTask)
                {
                    SubscriptionChargeTask task = (SubscriptionChargeTask) event.b();
                    a.a.a.a.g response = task.getResult();
                    
                    // Success means type "charging" with code "0". Any other code is shown as, for
                    // example, "[5] message".
                    String code = response.a("code");
                    String type = response.a("type");
                    
                    if (type.equals("charging"))
                    {
                        if (code.equals("0"))
                        {
                            d.a(d.e("sub.purchase_thanks"));
                            
                            // charging succeeded - update the last check time
                            AppContext.getSettings().a("hungama.last.subcheck", "" + System.currentTimeMillis(), true);
                            
                            // remove this screen
                            d.a().b(this);
                        }
                        else
                        {
                            String message = "[" + response.a("code") + "] " + response.a("message");
                            d.a(message);
                        }
                    }
                    else if (type.equals("status"))
                    {
                        // status responses are not handled
                    }
                }
                AppContext.scheduleRefresh();
                break;
            }
            case 200:
            {
                AppContext.reportError(event);
                break;
            }
            case 300:
            {
                // Shows the literal text "timeout", not a localised string.
                d.a("timeout");
                break;
            }
            case 400:
            {
                break;
            }
            case 700:
            {
                // Code 700 only hides the billing popup.
                AppContext.hidePopup();
                break;
            }
        }
    }
}
