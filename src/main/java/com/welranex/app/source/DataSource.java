/*
 * Something that yields a LoadResult when load is called.
 */
package com.welranex.app.source;

import com.welranex.app.data.load.LoadResult;

public interface DataSource<T> {
	public LoadResult<T> load();

}
