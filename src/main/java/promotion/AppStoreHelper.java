/*
 * Maps the shared static appstoreSelected value to a store-specific app link, an upgrade link and
 * a short store label. Each getter reads the selection again on every call, so changing it changes
 * every later result.
 */
package promotion;

public class AppStoreHelper {

    /**
     * Selection codes that appstoreSelected is compared against. They must stay distinct, because
     * both the switch and the if-chains branch on them.
     */
    private static final int amazon=1;
    private static final int play=0;
    private static final int opera=2;
    private static final int china = 3;
    //IMPORTANT this is the selection that allows us to show different appstore links
    public static int appstoreSelected = china;



    public static String getAppURL(){
        String AppURL=null;
        // A selection with no matching case, such as china, leaves AppURL null, so null is
        // returned.
        switch (appstoreSelected){
            case play:
                AppURL=
                        "https://play.google.com/store/apps/details?id=nz.co.belrilix.android.newagedrumsBeta";
                break;
            case amazon:
                AppURL= "http://www.amazon.com/Sample-Developer-Tablet-Drums-Free/dp/B00823LHVS";
                break;
            case opera:
                AppURL= "http://apps.opera.com/en_th/tablet_drums.html";
                break;
        }
        return AppURL;


    }
    /**
     * Only the play and amazon selections have an upgrade link; every other selection returns
     * null.
     */
    public static String getProURL(){
        if (appstoreSelected == play) {
            return "http://market.android.com/details?id=nz.co.belrilix.android.newagedrums";
        }
        if (appstoreSelected == amazon) {
            return "http://www.amazon.com/Sample-Developer-Tablet-Drums-Pro/dp/B005XDBVDY";
        }
        return null;
    }

    public static String getStoreSimpleName(){
        if (appstoreSelected == play) {
            return "play";
        }
        if (appstoreSelected == amazon) {
            return "amazon";
        }

        if (appstoreSelected == china) {
            return "china";
        }

        return null;
    }

}
