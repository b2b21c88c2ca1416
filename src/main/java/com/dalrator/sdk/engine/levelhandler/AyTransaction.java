package com.dalrator.sdk.engine.levelhandler;

/**
 * A level: the items whose parent is transactionId, opened from the level parentId.
 */
public class AyTransaction {
	private Long transactionId;
	private Long parentId;

	public AyTransaction(Long transactionId, Long parentId) {
		this.transactionId = transactionId;
		this.parentId = parentId;
	}

	public Long getTransactionId() {
		return transactionId;
	}

	public Long getParentId() {
		return parentId;
	}
}
