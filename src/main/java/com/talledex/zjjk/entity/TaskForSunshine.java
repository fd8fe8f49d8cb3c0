package com.talledex.zjjk.entity;

/**
 * sbp and dbp default to empty strings, never null.
 */
public class TaskForSunshine {
    /** 此次测量的选项  0：测量，大于0：系统选项 */
    public int chooseId=0;
    /** 收缩压 */
    public String sbp="";

    /** 舒张压 */
    public String dbp="";
	/**自动测量时间，yyyy-MM-dd HH:mm 形式*/
	public String cdate;

}
