package com.fenrivia.jms.entity;

/**
 * 订单详情里的商品, 字段与提交订单时的 OrderProduct 相同
 */
public class OrderStat extends OrderProduct {
}
