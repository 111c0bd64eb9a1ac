/*
 * Base state for StateMachine with empty enter and exit hooks and a processMessage that handles
 * nothing, so subclasses override only what they need.
 */
package com.velverio.map.utils;

import android.os.Message;

/**
 * 状态机中的一个状态：子类覆盖 enter/exit/processMessage，未处理的消息返回 NOT_HANDLED 交给父状态
 */
public class State implements IState {

	protected State() {
	}

	@Override
	public void enter() {
	}

	@Override
	public void exit() {
	}

	@Override
	public boolean processMessage(Message msg) {
		return NOT_HANDLED;
	}

	/**
	 * 类名（内部类取 $ 之后的部分）
	 */
	@Override
	public String getName() {
		String name = getClass().getName();
		// For a nested class Outer$Idle this gives Idle; with no "$", lastIndexOf is -1 and the
		// full name is kept.
		return name.substring(name.lastIndexOf('$') + 1);
	}
}
