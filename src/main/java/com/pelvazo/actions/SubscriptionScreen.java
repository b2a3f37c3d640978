/*
 * Lets the user pick a daily or monthly subscription from the ChargeItems passed in and charge it
 * through a background charge task. show() turns the items into the model of the selection layout.
 * "purchase" maps the chosen value back to an item by itemId and submits the task with this screen
 * as listener. onTaskEvent closes the billing popup and reacts to the response; on a successful
 * charge it stores the check time and closes this screen through the navigator.
 */
package com.pelvazo.actions;

import app.framework.core.task.DataMap;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;
import ui.base.core.widgets.ChoiceWidget;
import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.AppContext;
import com.pelvazo.id3.HungamaChargeTask;
import com.pelvazo.lyrics.ChargeItem;

import java.util.Enumeration;
import java.util.Vector;

public final class SubscriptionScreen extends BaseScreen implements TaskListener
{
    private DataMap properties;
    private DataNode subscriptionParams;
    
    /**
     * properties must hold a Vector of ChargeItem under "subscriptions", which both show() and
     * "purchase" read.
     */
    public SubscriptionScreen(DataMap properties)
    {
        this.properties = properties;
    }
    
    public final void show()
    {
        subscriptionParams = new DataNode();
        
        Vector subArray = (Vector) this.properties.get("subscriptions");
        for (Enumeration e = subArray.elements(); e.hasMoreElements(); )
        {
            ChargeItem item = (ChargeItem) e.nextElement();
            
            // Type matching ignores case, so "Daily" and "DAILY" both fill the daily keys, and
            // items of any other type are not shown; if two items share a type, the later one's
            // values are put last.
            if (item.type.toLowerCase().equals("daily"))
            {
                subscriptionParams.put("daily.enabled", "true");
                subscriptionParams.put("daily.id", item.itemId);
                subscriptionParams.put("daily.message", item.text);
            }
            else if (item.type.toLowerCase().equals("monthly"))
            {
                subscriptionParams.put("monthly.enabled", "true");
                subscriptionParams.put("monthly.id", item.itemId);
                subscriptionParams.put("monthly.message", item.text);
            }
        }
        
        this.screen = AppContext.openScreen("/xml/subscription_selection.xml", subscriptionParams);
        this.screen.show();
    }
    
    public final boolean handleCommand(Object command, Object[] params)
    {
        if ("purchase".equals(command))
        {
            // start purchase
            ChoiceWidget pricing = (ChoiceWidget) params[0];
            
            // A missing selection and a value matching no item's itemId both give the same prompt,
            // so only listed items can be charged.
            String productId = pricing.getSelectedValue();
            
            if (productId == null)
            {
                UiManager.showMessage(UiManager.getText("sub.select_subscription"));
                return false;
            }
            
            // check for a valid productId
            ChargeItem itemToPurchase = null;
            // itemId comparison is exact, and the first matching item is used.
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
                UiManager.showMessage(UiManager.getText("sub.select_subscription"));
                return false;
            }
            
            // initiate purchase
            AppContext.showPopup(UiManager.getText("sub.process_billing"));
            TaskQueue.submit(new HungamaChargeTask(itemToPurchase), this);
            AppContext.scheduleRefresh();
            return false;
        }
        else if ("cancel".equals(command))
        {
            // The alert offers "home", and the method still falls through to return true for
            // "cancel".
            UiManager.alert(UiManager.getText("sub.trial_ended_upgrade"),
                    64, "home", null);
        }
        return true;
    }
    
    public final void onTaskEvent(TaskEvent event)
    {
        switch (event.getCode())
        {
            case 100:
            {
                AppContext.hidePopup();
                
                if (event.getSource() instanceof HungamaChargeTask)
                {
                    HungamaChargeTask task = (HungamaChargeTask) event.getSource();
                    DataMap response = task.getResult();
                    
                    // A charge counts as successful only when type is "charging" and code is "0";
                    // any other code shows "[code] message", e.g. code 5 with message "denied"
                    // shows "[5] denied".
                    String code = response.getString("code");
                    String type = response.getString("type");
                    
                    if (type.equals("charging"))
                    {
                        if (code.equals("0"))
                        {
                            UiManager.showMessage(UiManager.getText("sub.purchase_thanks"));
                            
                            // charging succeeded - update the last check time
                            AppContext.getSettings().put("hungama.last.subcheck", "" + System.currentTimeMillis(), true);
                            
                            // remove this screen
                            UiManager.getNavigator().close(this);
                        }
                        else
                        {
                            String message = "[" + response.getString("code") + "] " + response.getString("message");
                            UiManager.showMessage(message);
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
                // Code 300 shows the literal text "timeout" rather than a localised string.
                UiManager.showMessage("timeout");
                break;
            }
            case 400:
            {
                break;
            }
            case 700:
            {
                AppContext.hidePopup();
                break;
            }
        }
    }
}
