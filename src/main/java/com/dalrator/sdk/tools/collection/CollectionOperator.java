/*
 * Builds JSON request bodies for the "/collections" path and sends each one through a new
 * Task_Body_JsonEntity, which reports to the caller's listener. sendRequest carries an operation
 * with serialized entries, while getResponse sends only the operation "read". Call hideDialog
 * before a request, because each task reads the flag when it is sent.
 */
package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

/**
 * Reads and writes the logged-in user's collections on the server.
 */
public class CollectionOperator {

	public interface CollectionResultListener extends BaseTask.ResponseListener {
	}

	private final Context context;
	/**
	 * Defaults to false, so tasks are not told to hide their dialog unless hideDialog(true) was
	 * called first.
	 */
	private boolean hideDialog = false;

	public CollectionOperator(Context context) {
		this.context = context;
	}

	public void hideDialog(boolean hide) {
		hideDialog = hide;
	}

	/**
	 * Sends the entries of entity (see ShunfengcheCollection.getEntity) with the operation.
	 */
	public void sendRequest(String entity, String operation, CollectionResultListener listener) {
		send(context, Task_Body_JsonEntity.json("operation", operation, "collections", entity), listener);
	}

	public void getResponse(Context context, CollectionResultListener listener) {
		send(context, Task_Body_JsonEntity.json("operation", "read"), listener);
	}

	/**
	 * Each call gets a fresh task. The context argument is used, not the field, so getResponse
	 * sends with the context it was given.
	 */
	private void send(Context context, String body, CollectionResultListener listener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(hideDialog);
		task.setRequestUrl("/collections", body);
		task.setResponseListener(listener);
		task.execute();
	}
}
