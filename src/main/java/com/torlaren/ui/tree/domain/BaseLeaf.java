package com.torlaren.ui.tree.domain;

/**
 * 带层次关系的实体类可以继承该类
 *
 */

public class BaseLeaf {

}
