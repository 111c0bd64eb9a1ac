/*
 * Runs a hierarchical state machine whose messages are handled one at a time on a HandlerThread
 * created in the constructor. Subclasses add states, parents before children, set the initial
 * state and call start, which enters that state and its ancestors ahead of queued messages. Each
 * message goes to the current state and up the parent chain until one returns true. Then
 * _performTransitions applies any transitionTo request, exiting up to the first still-active
 * ancestor and entering down to the target, and requeues deferred messages at the front in their
 * original order.
 */
package com.velverio.map.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分层状态机：消息在自己的线程上处理。当前状态未处理（NOT_HANDLED）的消息交给父状态；
 * transitionTo 在消息处理完后执行，退出到共同祖先为止，再从那里进入目标状态；
 * deferMessage 保存的消息在下一次状态切换后放回队列最前面。start 之前收到的消息等到 start 之后处理。
 */
public class StateMachine {

	/**
	 * active marks the states on the path from the current state up to the root, which is how
	 * _performTransitions finds the common ancestor.
	 */
	private static class StateInfo {
		State state;
		StateInfo parent;
		boolean active;
	}

	private final String _name;
	private final Handler _handler;
	private final Map<State, StateInfo> _stateInfos = new HashMap<State, StateInfo>();
	private final List<Message> _deferredMessages = new ArrayList<Message>();

	private StateInfo _initialState;
	private StateInfo _currentState;
	private StateInfo _destState;

	protected StateMachine(String name) {
		_name = name;
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		_handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				_processMessage(msg);
			}
		};
	}

	protected final void addState(State state) {
		addState(state, null);
	}

	protected final void addState(State state, State parent) {
		StateInfo info = new StateInfo();
		info.state = state;
		// The parent must already be added: an unknown parent looks up as null and the state
		// becomes a root.
		info.parent = parent == null ? null : _stateInfos.get(parent);
		_stateInfos.put(state, info);
	}

	protected final void setInitialState(State initialState) {
		// An unregistered state gives null here, and start then enters nothing.
		_initialState = _stateInfos.get(initialState);
	}

	/**
	 * 进入初始状态（及其所有祖先）
	 */
	public void start() {
		// Posted at the front so it runs before messages already queued; any message handled
		// before this finds no current state and is deferred, then requeued after the transition.
		_handler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				_destState = _initialState;
				_performTransitions();
			}
		});
	}

	/**
	 * 当前（最内层）状态；start 之前为 null。其他线程调用时等待正在进行的状态切换完成
	 */
	public final synchronized IState getCurrentState() {
		return _currentState == null ? null : _currentState.state;
	}

	public final Message obtainMessage(int what) {
		return Message.obtain(_handler, what);
	}

	public final void sendMessage(int what) {
		_handler.sendMessage(obtainMessage(what));
	}

	public final void sendMessage(int what, Object obj) {
		_handler.sendMessage(Message.obtain(_handler, what, obj));
	}

	/**
	 * 只能在状态的 processMessage/enter/exit 中调用
	 */
	protected final void transitionTo(State destState) {
		// Only records the target; nothing changes until _performTransitions runs after the
		// current message, and a second call before then replaces the first.
		_destState = _stateInfos.get(destState);
	}

	/**
	 * 只能在状态的 processMessage 中调用：消息在下一次状态切换后重新处理
	 */
	protected final void deferMessage(Message msg) {
		// A copy is kept because the Looper recycles the original Message once handleMessage
		// returns.
		Message copy = obtainMessage(msg.what);
		copy.copyFrom(msg);
		_deferredMessages.add(copy);
	}

	protected void log(String s) {
		Log.d(_name, s);
	}

	private void _processMessage(Message msg) {
		StateInfo info = _currentState;
		if (info == null) {
			// Before start has entered a state, incoming messages are held rather than dropped.
			deferMessage(msg);
			return;
		}
		while (info != null && !info.state.processMessage(msg)) {
			info = info.parent;
		}
		if (info == null) {
			log("unhandled message what=" + msg.what + " in " + _currentState.state.getName());
		}
		// Runs even when no state handled the message, so transitions requested during it still
		// apply.
		_performTransitions();
	}

	private synchronized void _performTransitions() {
		// Without a pending transition the deferred messages stay held; they are requeued only
		// after a state change.
		if (_destState == null) {
			return;
		}
		// Loops because enter or exit may call transitionTo again; each pass handles the newest
		// request.
		while (_destState != null) {
			StateInfo dest = _destState;
			_destState = null;

			// 目标状态往上直到第一个仍处于活动的状态（共同祖先）
			List<StateInfo> toEnter = new ArrayList<StateInfo>();
			StateInfo common = dest;
			// Example: current A>B>C, target A>D; walking up from D stops at active A, so toEnter
			// is [D], then C and B exit and D enters. Targeting the current state exits and
			// re-enters it.
			do {
				toEnter.add(0, common);
				common = common.parent;
			} while (common != null && !common.active);

			for (StateInfo info = _currentState; info != null && info != common; info = info.parent) {
				info.state.exit();
				info.active = false;
			}
			for (StateInfo info : toEnter) {
				info.state.enter();
				info.active = true;
			}
			_currentState = dest;
		}
		// Going last to first while each goes to the front keeps the order: deferred [m1, m2] puts
		// m2 first, then m1 ahead of it.
		for (int i = _deferredMessages.size() - 1; i >= 0; i--) {
			_handler.sendMessageAtFrontOfQueue(_deferredMessages.get(i));
		}
		_deferredMessages.clear();
	}
}
