package net.gartavex.data;

import java.util.ArrayList;

/**
 * Simple notifier used to inform the UI of the model level changes.
 */
public class UiNotifier<T extends Entity> extends ChangeNotifyEventArgs {
    //*********************UI comp******************************
   public static final String LOCK_UI = "LOCK_UI";
   public static final String SWIPE_REFRESH = "SWIPE_REFRESH";
   public static final String UI_FIELDS = "UI_FIELDS";
   //*********************UI comp******************************

    protected String uiComponent;

    public UiNotifier(String uiComponent){

        this.uiComponent = uiComponent;
        // Always starts empty and is never null.
        _changedItems = new ArrayList<>();
    }
    public UiNotifier(String uiComponent, String operation){
        this(uiComponent);

        setPropertyName(operation);

    }

    /**
     * Gets the UI component controlled by this notification.
     */
    public String getUiComponent() {
        return uiComponent;
    }


    private ArrayList<T> _changedItems;
    public ArrayList<T> getChangedItems() {return _changedItems;};

}
