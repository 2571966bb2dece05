/*
 * BaseHandler that also implements IHttpPostProgressHandler; setIndex and setMessageItem are empty
 * hooks for subclasses to override.
 */
package com.privovel.app.handler;

import com.privovel.app.interfaces.IHttpPostProgressHandler;
import com.privovel.app.model.TalkMessageItem;

public abstract class PostHandler extends BaseHandler implements
		IHttpPostProgressHandler {

	public PostHandler( Object activity) {
		super(activity);
	}

	public void setIndex(int index) {

	}

	public void setMessageItem(TalkMessageItem msg) {

	}

}
