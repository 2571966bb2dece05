package com.privovel.app.comparator;

import com.privovel.app.model.UploadResult;

import java.util.Comparator;

/**
 * @描述
 * 按上传结果的序号排序
 */
public class UploadResultComparator implements Comparator<UploadResult>{

	@Override
	public int compare(UploadResult source, UploadResult target) {
		
		// Ascending by index. The result is never 0, so equal indices give 1.
		return source.getIndex() < target.getIndex()?-1:1;
	}

}
