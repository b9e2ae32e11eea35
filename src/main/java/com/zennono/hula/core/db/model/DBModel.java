package com.zennono.hula.core.db.model;

import java.io.Serializable;

/**
 * Base of the records that are stored in the database and passed between screens.
 */
public abstract class DBModel implements Serializable {
	private static final long serialVersionUID = -1739251562213581620L;
}
