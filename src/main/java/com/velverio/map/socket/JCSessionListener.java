/*
 * Callback contracts for JCSession: three session-wide methods, plus one nested interface per
 * reply kind that can be set separately on the session. JCSession calls all of them on the main
 * thread; a reply is delivered only while its listener is set.
 */
package com.velverio.map.socket;

import java.util.List;

public interface JCSessionListener {
    public interface JCLocationListener {
        void onLocationResp(JCSessionResult.JCSessionResultLocation ret);
    }

    public interface JCTargetListener {
        void onTargetResp(JCSessionResult.JCSessionResultTarget ret);
    }

    public interface JCProfileListener {
        void onProfileResp(JCSessionResult.JCSessionResultProfile ret);
    }

    public interface JCSubProfileListener {
        void onSubProfileResp(List<JCSessionResult.JCSessionResultProfile> rets);
    }

    public interface JCMapParentsListener {
        void onMapParentsResp(JCSessionResult.JCSessionResultMapParents ret);
    }

    public interface JCQueryTableListener {
        void onQueryTableResp(JCSessionRequest.JCTABLE table, String response);
    }

    public interface JCInsertTableListener {
        void onInsertTableResp(JCSessionRequest.JCTABLE table, String response);
    }

    public interface JCBaseImgListener {
        void onBaseImgResp(JCSessionResult.JCSessionResultBaseImg ret);
    }


    public void onSessionStart();

    /**
     * Receives every send, read, connect and close failure.
     */
    public void onException(Exception e);

    /**
     * Receives only the JCResult field of a token reply.
     */
    public void onTokenVerify(int nToken);
}
