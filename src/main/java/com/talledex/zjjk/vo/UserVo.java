/*
 * Holds a user's account, profile and health-measurement fields, mostly as strings, plus bound
 * pairs for numeric inputs. getHeight and getAge convert the stored strings to int, with fallbacks
 * when they are empty.
 */
package com.talledex.zjjk.vo;

import com.talledex.zjjk.utils.AppUtil;

/**  
 * @Description 用户vo
 *
 */
public class UserVo
{
	public String bindphone = ""; //H微信用户绑重要定后微信号  
	public String phone; //手机号 
	public String password = ""; //密码
	public String oldPhone = ""; //旧手机号
	public String name = ""; //保留字段   可能是username 也可能是姓名
	public String productid; //产品id
	public String code; //保单号或券号
	public String serviceDeadline;//健康保障计划到期日
	public String nickName = ""; //微信昵称
	public String height; //身高
	public String weight; //体重
	public String kb; //空腹血糖
	public String sugarblood; //用户血糖
	public String psugar; //餐后两小时血糖
	public String asugar; //随机血糖选择
	public String hpressure; //高压
	public String lpressure; //低压
	public String tc; // 总胆固醇
	public String hdl; //高密度
	public String fatliver; //脂肪肝
	public String tg;
	public String bua;
	public String ldl;  //低密度
	public String anchiveid;  //运动盒子id
	public String age;  // 年龄
	public String sex;
	public String pid;
	public String registdate;
	public String rdate;
	public int diabetesYear;
	/**
	 * Each range array is {upper, lower}; for example, ageRange spans 15 to 80. Nothing in this
	 * class enforces these bounds.
	 */
	public int[] ageRange = {80,15};
	public int[] heightRange = {200,100};
	public int[] weightRange = {200,30};
	public int[] kbRange = {150,33};
	public int[] hpressureRange = {300,60};
	public int[] lpressureRange = {200,30};
	public double[] asugarRange = {40,3};
	public double[] psugarRange = {30,1};
	/**
	 * The double ranges permit fractional bounds, such as 0.1 for the lipid values.
	 */
	public double[] sugarbloodRang = {20,3};
	public double[] tcRange = {30,0.1};
	public double[] tgRange = {30,0.1};
	public double[] hdlRange = {30,0.1};
	public double[] ldlRange = {30,0.1};
	
	public int getHeight()
	{
		// An empty height gives 0. Decimal text such as "170.5" makes Integer.parseInt throw
		// NumberFormatException.
		return AppUtil.isEmpty(height)? 0 : Integer.parseInt(height);
	}
	
	public int getAge()
	{
		// An empty age falls back to 9 rather than 0. Non-integer text makes Integer.parseInt
		// throw.
		return AppUtil.isEmpty(age)? 9 : Integer.parseInt(age);
	}
}
