/*
 * Callback contract for background tasks: results arrive either as one object with a code, or as a
 * page of items with paging state.
 */
package com.lanronia.cinta.common;

import java.util.List;

public interface AsyncTaskResultHandler {

	void deletedShouts(List<String> msidArray);
	void updateShoutType(List<String> msidArray);
	
	void processResult(Object object, int what);
	void processResult(List<?> objects, String type, boolean hasNextPage, int offset);

}
