/*
 * Callback interface that hands one BiapResult to its implementer through onResult.
 */
package hc.mhis.paic.com.essclibrary.b;

import com.pingan.ai.request.biap.bean.BiapResult;

public interface BiapResultListener {
    void onResult(BiapResult userInfo);
}
