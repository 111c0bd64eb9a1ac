/*
 * Keeps one TCP connection to a host and port on its own handler thread, sends framed text
 * requests over it and hands the parsed replies to listeners on the main thread. Each public
 * request method builds its request string on the caller's thread and queues it as a message. The
 * session thread's handler then sends that request, blocks until its reply arrives and posts the
 * result to the main looper. startSession must come first, because the looper callback creates the
 * session handler, queues the connect step and only then marks the session alive; requests made
 * before that are dropped. closeSession jumps the queue, closes the connection and ends the
 * thread.
 */
package com.velverio.map.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velverio.map.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import org.json.JSONArray;

public class JCSession extends HandlerThread {
    /**
     * Optional per-reply listeners, each written under this object's lock by its setter. A null
     * listener means that kind of reply is still read from the socket but is neither parsed nor
     * delivered.
     */
    private JCSessionListener _listenerSession;
    private JCSessionListener.JCLocationListener _listenerLocation;
    private JCSessionListener.JCTargetListener _listenerTarget;
    private JCSessionListener.JCProfileListener _listenerProfile;
    private JCSessionListener.JCSubProfileListener _listenerSubProfile;
    private JCSessionListener.JCMapParentsListener _listenerMapParent;
    private JCSessionListener.JCBaseImgListener _listenerBaseImg;
    private JCSessionListener.JCQueryTableListener _listenerQueryTable;
    private JCSessionListener.JCInsertTableListener _listenerInsertTable;

    /**
     * Message what codes for the session handler. _messageHandler maps each code to its step and
     * ignores any other code.
     */
    private static final int ACTION_START = 0;
    private static final int ACTION_CLOSE = 1;
    private static final int ACTION_REQUEST_LOCATION_FIRST = 2;
    private static final int ACTION_REQUEST_LOCATION = 3;
    private static final int ACTION_REQUEST_TARGET = 4;
    private static final int ACTION_REQUEST_PROFILE = 5;
    private static final int ACTION_REQUEST_SUB_PROFILE = 6;
    private static final int ACTION_REQUEST_PARENT = 7;
    private static final int ACTION_REQUEST_QUERY_TABLE = 8;
    private static final int ACTION_REQUEST_INSERT_TABLE = 9;
    private static final int ACTION_REQUEST_BASE_IMG = 10;
    private static final int ACTION_REQUEST_TOKEN = 11;

    /**
     * _handlerMain posts callbacks to the main looper. _handlerSession runs on this thread and
     * exists only after onLooperPrepared, so closeSession and post need the thread started first.
     */
    protected Handler _handlerMain;
    protected Handler _handlerSession;

    private String _host;
    private int _port;

    private Socket _socket;
    private DataOutputStream _os;
    private DataInputStream _is;
    /**
     * Gates every request method. It turns true after ACTION_START is queued and false in
     * closeSession; an IOException during a request leaves it unchanged, so later requests keep
     * using the same streams.
     */
    private boolean _alive = false;
    /**
     * When set, the raw text of each request and each reply is logged.
     */
    private boolean _debug = false;


    /**
     * Only stores settings: no thread or connection exists until startSession. _handlerMain is
     * bound to the main looper whichever thread constructs the session.
     */
    public JCSession(String threadname, String host, int port, JCSessionListener lisSession, boolean debug) {
        super(threadname);
        _host = host;
        _port = port;
        _debug = debug;
        _listenerSession = lisSession;
        _handlerMain = new Handler(Looper.getMainLooper());
    }

    /**
     * Every setter replaces its listener under this object's lock. Passing null stops later
     * deliveries of that reply kind.
     */
    public void setLocationListener(JCSessionListener.JCLocationListener lis) {
        synchronized (this) {
            _listenerLocation = lis;
        }
    }

    public void setTargetListener(JCSessionListener.JCTargetListener lis) {
        synchronized (this) {
            _listenerTarget = lis;
        }
    }

    public void setProfileListener(JCSessionListener.JCProfileListener lis) {
        synchronized (this) {
            _listenerProfile = lis;
        }
    }

    public void setSubProfileListener(JCSessionListener.JCSubProfileListener lis) {
        synchronized (this) {
            _listenerSubProfile = lis;
        }
    }

    public void setParentListener(JCSessionListener.JCMapParentsListener lis) {
        synchronized (this) {
            _listenerMapParent = lis;
        }
    }

    public void setBaseImgListener(JCSessionListener.JCBaseImgListener lis) {
        synchronized (this) {
            _listenerBaseImg = lis;
        }
    }

    public void setQueryTableListener(JCSessionListener.JCQueryTableListener lis) {
        synchronized (this) {
            _listenerQueryTable = lis;
        }
    }

    public void setInsertTableListener(JCSessionListener.JCInsertTableListener lis) {
        synchronized (this) {
            _listenerInsertTable = lis;
        }
    }

    /**
     * Starting the thread leads to onLooperPrepared on the new thread, which sets up the handler
     * and queues the connection. Calling this twice throws, as Thread.start does.
     */
    public void startSession() {
        start();
    }

    /**
     * _alive is cleared first so the request methods stop queuing. The close message goes to the
     * front of the queue, so it runs before any requests still waiting; those are then discarded
     * when the looper quits.
     */
    public void closeSession() {
        _alive = false;
        _handlerSession.sendMessageAtFrontOfQueue(_handlerSession.obtainMessage(ACTION_CLOSE));
    }

    /**
     * Runs the runnable on the session thread, after any messages already queued. Unlike the
     * request methods it is not gated by _alive, but nothing runs once the looper has quit.
     */
    public void post(Runnable runnable) {
        _handlerSession.post(runnable);
    }

    /**
     * The three token methods differ only in the JCUSER value. Their reply goes to the session
     * listener's onTokenVerify, not to an optional listener.
     */
    public void requestTokenDB(String token) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestToken reqObj = new JCSessionRequest.JCSessionRequestToken(JCSessionRequest.JCUSER.DBase, token);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_TOKEN, JCSessionRequest.getRequest(reqObj)));
        }
    }

    public void requestTokenMap(String token) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestToken reqObj = new JCSessionRequest.JCSessionRequestToken(JCSessionRequest.JCUSER.Map, token);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_TOKEN, JCSessionRequest.getRequest(reqObj)));
        }
    }

    public void requestTokenLocation(String token) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestToken reqObj = new JCSessionRequest.JCSessionRequestToken(JCSessionRequest.JCUSER.Location, token);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_TOKEN, JCSessionRequest.getRequest(reqObj)));
        }
    }

    /**
     * This reply and the one from requestLocation both go to the location listener.
     * requestLocation additionally carries the previous location result into its request.
     */
    public void requestLocationFirst(String token, List<JCSessionRequest.IRA> iras) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestLocationFirst reqObj = new JCSessionRequest.JCSessionRequestLocationFirst(token, iras);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_LOCATION_FIRST, JCSessionRequest.getRequest(reqObj)));
        }
    }

    public void requestLocation(String token, List<JCSessionRequest.IRA> iras, JCSessionResult.JCSessionResultLocation lastResp) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestLocation reqObj = new JCSessionRequest.JCSessionRequestLocation(token, iras, lastResp);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_LOCATION, JCSessionRequest.getRequest(reqObj)));
        }
    }

    public void requestTarget(long nLayerMask, long nFeatId) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestTarget reqObj = new JCSessionRequest.JCSessionRequestTarget(nLayerMask, nFeatId);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_TARGET, JCSessionRequest.getRequest(reqObj)));
        }
    }

    public void requestProfile(long nLayerMask, long nFeatId) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestProfile reqObj = new JCSessionRequest.JCSessionRequestProfile(nLayerMask, nFeatId);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_PROFILE, JCSessionRequest.getRequest(reqObj)));
        }
    }

    /**
     * Uses the same request class as requestProfile with an extra leading true. Its own action
     * code sends the reply through getSubProfiles, which turns it into a list.
     */
    public void requestSubProfiles(long nLayerMask, long nFeatId) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestProfile reqObj = new JCSessionRequest.JCSessionRequestProfile(true, nLayerMask, nFeatId);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_SUB_PROFILE, JCSessionRequest.getRequest(reqObj)));
        }
    }

    public void requestMapParent(long nLayerMask, long nFeatId) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestMapParents reqObj = new JCSessionRequest.JCSessionRequestMapParents(nLayerMask, nFeatId);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_PARENT, JCSessionRequest.getRequest(reqObj)));
        }
    }

    /**
     * Builds a query-table request on the Feature table with no field list and one where set,
     * JCLayerName = base. It is queued as a bare string under ACTION_REQUEST_BASE_IMG, so the
     * reply reaches _baseImg and the base image listener rather than the query-table listener.
     */
    public void requestBaseImg(long nLayerMask, long nFeatId) {
        if (_alive) {
            JCParameters[] wheres = new JCParameters[1];
            wheres[0] = new JCParameters();
            wheres[0].add("JCLayerName", "base");

            JCSessionRequest.JCSessionRequestQueryTable reqObj = new JCSessionRequest.JCSessionRequestQueryTable(nLayerMask, nFeatId, JCSessionRequest.JCTABLE.Feature, null, wheres);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_BASE_IMG, JCSessionRequest.getRequest(reqObj)));
        }
    }

    /**
     * TableRequestData carries the table with the request, so the callback gets both the table and
     * the raw reply text, which is not parsed.
     */
    public void requestQueryTable(long nLayerMask, long nFeatId, JCSessionRequest.JCTABLE table, String[] fields, JCParameters[] wheres) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestQueryTable reqObj = new JCSessionRequest.JCSessionRequestQueryTable(nLayerMask, nFeatId, table, fields, wheres);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_QUERY_TABLE, new TableRequestData(table, JCSessionRequest.getRequest(reqObj))));
        }
    }


    public void requestInsertTable(long nLayerMask, long nFeatId, JCSessionRequest.JCTABLE table, JSONArray values) {
        if (_alive) {
            JCSessionRequest.JCSessionRequestInsertTable reqObj = new JCSessionRequest.JCSessionRequestInsertTable(nLayerMask, nFeatId, table, values);
            _handlerSession.sendMessage(_handlerSession.obtainMessage(ACTION_REQUEST_INSERT_TABLE, new TableRequestData(table, JCSessionRequest.getRequest(reqObj))));
        }
    }

    @Override
    protected void onLooperPrepared() {
        // Runs on the new thread before its loop starts.
        super.onLooperPrepared();
        _handlerSession = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                _messageHandler(msg);
            }
        };
        // ACTION_START is queued before _alive turns true. Any request accepted afterwards
        // therefore lands behind the connect step.
        _handlerSession.sendEmptyMessage(ACTION_START);
        _alive = true;
    }

    /**
     * Each case runs to completion on the session thread, so one slow reply delays every later
     * message. Because the method is protected, a subclass can add codes.
     */
    protected void _messageHandler(Message msg) {
        switch (msg.what) {
            case ACTION_START:
                _startSession();
                break;
            case ACTION_CLOSE:
                _closeSession();
                break;
            case ACTION_REQUEST_LOCATION_FIRST:
                _locationFirst(msg.obj);
                break;
            case ACTION_REQUEST_LOCATION:
                _location(msg.obj);
                break;
            case ACTION_REQUEST_TARGET:
                _target(msg.obj);
                break;
            case ACTION_REQUEST_PROFILE:
                _profile(msg.obj);
                break;
            case ACTION_REQUEST_SUB_PROFILE:
                _subProfile(msg.obj);
                break;
            case ACTION_REQUEST_PARENT:
                _mapParent(msg.obj);
                break;
            case ACTION_REQUEST_QUERY_TABLE:
                _queryTable(msg.obj);
                break;
            case ACTION_REQUEST_INSERT_TABLE:
                _insertTable(msg.obj);
                break;
            case ACTION_REQUEST_BASE_IMG:
                _baseImg(msg.obj);
                break;
            case ACTION_REQUEST_TOKEN:
                _verifyToken(msg.obj);
                break;
        }
    }

    /**
     * Connection failure is reported through onException and onSessionStart is not called. _os and
     * _is then stay null, so any later request is reported through onException as well.
     */
    private void _startSession() {
        LogManager.amLog("_startSession");

        try {
            // Connecting blocks this thread, and queued requests wait behind it.
            _socket = new Socket(_host, _port);
            _os = new DataOutputStream(new BufferedOutputStream(_socket.getOutputStream()));
            _is = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
            // Reached only once the socket and both buffered streams exist.
            _onSessionStart();
        } catch (Exception e) {
            _onException(e);
        }
    }

    private void _closeSession() {
        JCSessionRequest.JCSessionRequestClose reqObj = new JCSessionRequest.JCSessionRequestClose();
        String request = JCSessionRequest.getRequest(reqObj);
        // The inner finally closes the streams and socket even when sending the close request
        // fails. The outer finally quits this thread's looper even when closing throws, so the
        // loop ends here in both cases.
        try {
            try {
                // A session that never connected has nothing to send the close on.
                if (_os != null)
                    _sendRequest(request);
            } finally {
                if (_os != null)
                    _os.close();
                if (_is != null)
                    _is.close();
                if (_socket != null)
                    _socket.close();
            }
        } catch (IOException e) {
            _onException(e);
        } finally {
            Looper.myLooper().quit();
        }
    }

    /**
     * Sends the request and blocks for its reply on this thread, so replies pair with requests in
     * queue order. The reply is parsed here, off the main thread, and only when a listener is set.
     */
    private void _locationFirst(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            // Listener fields are set under synchronized(this) but read here without the lock. A
            // listener changed during a request may or may not see that reply; the posted callback
            // reads the field again, so a listener cleared before it runs gets nothing.
            if (_listenerLocation != null) {
                final JCSessionResult.JCSessionResultLocation ret = new JCSessionResult.JCSessionResultLocation(resp);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCLocationListener lis = _listenerLocation;
                        if (lis != null)
                            lis.onLocationResp(ret);
                    }
                });
            }
        } catch (IOException e) {
            // Send or read failures are posted to the session listener's onException; the session
            // is not closed.
            _onException(e);
        }
    }

    /**
     * Same flow and same listener as _locationFirst.
     */
    private void _location(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerLocation != null) {
                final JCSessionResult.JCSessionResultLocation ret = new JCSessionResult.JCSessionResultLocation(resp);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCLocationListener lis = _listenerLocation;
                        if (lis != null)
                            lis.onLocationResp(ret);
                    }
                });
            }
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * Same send, read and post flow, delivering to the target listener.
     */
    private void _target(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerTarget != null) {
                final JCSessionResult.JCSessionResultTarget ret = new JCSessionResult.JCSessionResultTarget(resp);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCTargetListener lis = _listenerTarget;
                        if (lis != null)
                            lis.onTargetResp(ret);
                    }
                });
            }
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * The table comes from the message wrapper and is handed back with the raw reply string.
     */
    private void _queryTable(Object obj) {
        TableRequestData trd = (TableRequestData) obj;
        String request = trd.request;
        final JCSessionRequest.JCTABLE table = trd.table;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerQueryTable != null) {
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCQueryTableListener lis = _listenerQueryTable;
                        if (lis != null)
                            lis.onQueryTableResp(table, resp);
                    }
                });
            }
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * Same as _queryTable, but the result goes to the insert listener.
     */
    private void _insertTable(Object obj) {
        TableRequestData trd = (TableRequestData) obj;
        String request = trd.request;
        final JCSessionRequest.JCTABLE table = trd.table;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerInsertTable != null) {
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCInsertTableListener lis = _listenerInsertTable;
                        if (lis != null)
                            lis.onInsertTableResp(table, resp);
                    }
                });
            }

        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * The reply is parsed into one profile result for the profile listener.
     */
    private void _profile(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerProfile != null) {
                final JCSessionResult.JCSessionResultProfile ret = new JCSessionResult.JCSessionResultProfile(resp);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCProfileListener lis = _listenerProfile;
                        if (lis != null)
                            lis.onProfileResp(ret);
                    }
                });
            }
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * getSubProfiles turns one reply into a list that is posted as a whole.
     */
    private void _subProfile(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerSubProfile != null) {
                final List<JCSessionResult.JCSessionResultProfile> rets = JCSessionResult.JCSessionResultProfile.getSubProfiles(resp);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCSubProfileListener lis = _listenerSubProfile;
                        if (lis != null)
                            lis.onSubProfileResp(rets);
                    }
                });
            }
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * Same send, read and post flow, delivering to the map-parents listener.
     */
    private void _mapParent(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerMapParent != null) {
                final JCSessionResult.JCSessionResultMapParents ret = new JCSessionResult.JCSessionResultMapParents(resp);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCMapParentsListener lis = _listenerMapParent;
                        if (lis != null)
                            lis.onMapParentsResp(ret);
                    }
                });
            }
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * Receives a plain string, because requestBaseImg does not wrap its request the way the table
     * requests are wrapped.
     */
    private void _baseImg(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            if (_listenerBaseImg != null) {
                final JCSessionResult.JCSessionResultBaseImg ret = new JCSessionResult.JCSessionResultBaseImg(resp);
                _handlerMain.post(new Runnable() {
                    @Override
                    public void run() {
                        JCSessionListener.JCBaseImgListener lis = _listenerBaseImg;
                        if (lis != null)
                            lis.onBaseImgResp(ret);
                    }
                });
            }
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * Unlike the other replies, this one is parsed and posted whatever listeners are set, and only
     * its JCResult field reaches onTokenVerify.
     */
    private void _verifyToken(Object obj) {
        String request = (String) obj;
        try {
            _sendRequest(request);
            final String resp = _readResp();
            final JCSessionResult.JCSessionResultToken ret = new JCSessionResult.JCSessionResultToken(resp);
            _handlerMain.post(new Runnable() {
                @Override
                public void run() {
                    _listenerSession.onTokenVerify(ret.JCResult);
                }
            });
        } catch (IOException e) {
            _onException(e);
        }
    }

    /**
     * Posted so that onSessionStart runs on the main thread, after the streams are ready.
     */
    private void _onSessionStart() {
        _handlerMain.post(new Runnable() {
            @Override
            public void run() {
                _listenerSession.onSessionStart();
            }
        });
    }

    /**
     * Every failure, including a failed connect, reaches the session listener on the main thread.
     * Because the method is protected, a subclass can report its own errors the same way.
     */
    protected void _onException(final Exception e) {
        _handlerMain.post(new Runnable() {
            @Override
            public void run() {
                _listenerSession.onException(e);
            }
        });
    }

    /**
     * Frames a request as a big-endian magic int, a length and the bytes. For the ASCII text abc
     * that is fa fa fa fa, 00 00 00 03, 61 62 63: eleven bytes in all.
     */
    protected void _sendRequest(String request) throws IOException {
        // A session whose connection failed at start has no streams; a request then fails as a lost
        // connection would.
        if (_os == null)
            throw new IOException("not connected");
        if (_debug)
            LogManager.amLog(request);

        // Uses the platform default charset. The length written is the byte count, which differs
        // from request.length() for non-ASCII text.
        byte[] requestByte = request.getBytes();
        _os.writeInt(0xfafafafa);
        _os.writeInt(requestByte.length);
        _os.write(requestByte);
        // The buffered stream holds everything until this flush, so the frame leaves as one write
        // before the reply is awaited.
        _os.flush();
    }

    /**
     * Reads one frame in the format _sendRequest writes and decodes it with the default charset.
     * For nData 20000 the buffer is 8192 bytes and reads repeat until 20000 bytes are gathered,
     * even when a read returns fewer bytes. For nData 0 the loop is skipped and an empty string is
     * returned.
     */
    protected String _readResp() throws IOException {
        int nMagic = _is.readInt();
        // A wrong magic value means the stream is not at a frame start; the value is reported in
        // hex.
        if (0xfafafafa != nMagic)
            throw new IOException("magic:" + Integer.toHexString(nMagic));
        int nData = _is.readInt();
        if (nData < 0)
            throw new IOException("length:" + nData);
        // Capping the buffer at 8192 keeps a large declared length from being allocated before its
        // bytes arrive; the output stream grows only as data is read.
        byte[] buf = new byte[Math.min(nData, 8192)];
        ByteArrayOutputStream data = new ByteArrayOutputStream(buf.length);
        for (int i = 0; i < nData; ) {
            int nRead = _is.read(buf, 0, Math.min(buf.length, nData - i));
            // A -1 return means the stream ended mid-frame.
            if (nRead < 0)
                throw new EOFException();
            data.write(buf, 0, nRead);
            i += nRead;
        }
        String resp = new String(data.toByteArray());
        if (_debug)
            LogManager.amLog(resp);
        return resp;
    }

    /**
     * Carries the table next to the request string through the message's single obj slot, so
     * _queryTable and _insertTable can pass the table to their callbacks.
     */
    private class TableRequestData {
        public JCSessionRequest.JCTABLE table;
        public String request;

        TableRequestData(JCSessionRequest.JCTABLE table, String request) {
            this.table = table;
            this.request = request;
        }
    }
}
