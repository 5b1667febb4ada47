/*
 * Callback interface that delivers a general string result and a separate scene result.
 */
package hc.mhis.paic.com.essclibrary.b;

public interface ResultListener {

    void onResult(String result);

    void onSceneResult(String result);

}
