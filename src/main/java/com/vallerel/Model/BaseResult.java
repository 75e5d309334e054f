package com.vallerel.Model;

/**
 * 只有 IsSuccess 与 ErrorMessage 的返回结果（BeanParser.parserBaseResult）。
 */
public class BaseResult extends BaseEntity {
}
