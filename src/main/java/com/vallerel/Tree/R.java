package com.vallerel.Tree;

/**
 * Automatically generated file. DO NOT MODIFY
 *
 */
public final class R {
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f09001a;
    public static final int activity_vertical_margin=0x7f090059;
  }
  public static final class drawable {
    public static final int tree_ec=0x7f02014c;
    public static final int tree_ex=0x7f02014d;
  }
  public static final class id {
    public static final int action_settings=0x7f0e01c4;
    public static final int id_tree=0x7f0e00ca;
    public static final int id_treenode_icon=0x7f0e0193;
    public static final int id_treenode_label=0x7f0e0194;
  }
  public static final class layout {
    public static final int activity_main=0x7f040022;
    public static final int list_item=0x7f040085;
  }
  public static final class menu {
    public static final int main=0x7f0f0005;
  }
  public static final class string {
    public static final int action_settings=0x7f0801b9;
    public static final int app_name=0x7f0801ba;
    public static final int hello_world=0x7f0801be;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f0a000d;
    public static final int AppTheme=0x7f0a00b1;
  }
}
