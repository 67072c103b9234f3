package com.gh.implement;

import java.util.List;

/**
 * 缓存表的添加、清空与查询操作
 */
public interface ChannelListener {
	/**
	 * 向表中添加数据操作
	 * @param list	 要添加的数据
	 * @return 添加成功则返回true ,否则返回false
	 */
	boolean addCache(List<?> list);
	/**
	 * 清空表中所有数据
	 * @return 删除成功返回true 否则返回false
	 */
	boolean deleteCache();
	/**
	 * 查询出所有的数据
	 * @return 所有的数据
	 */
	List<?> queryCache();
	/**
	 * 判断表中是否为空
	 * @return 为空返回true ，否则返回false
	 */
	boolean isTableEmpty();
}
