/*
 * Holds integer identifiers for style resources: an alert dialog style, a spring motion style, two
 * text appearances, and widget styles for buttons, a switch, a checkbox, a radio button, bottom
 * and side sheets and a toolbar. Each field is read wherever a style is applied by its id.
 */
package com.google.android.material;

/**
 * Abstract with only static fields, so it serves as a holder and is never instantiated directly.
 */
public abstract class R$style {
    public static int MaterialAlertDialog_MaterialComponents = 2131886397;
    public static int Motion_Material3_Spring_Standard_Fast_Spatial = 2131886416;
    public static int TextAppearance_Material3_BodyMedium = 2131886685;
    public static int TextAppearance_Material3_TitleMedium = 2131886713;
    public static int Widget_Design_BottomSheet_Modal = 2131887168;
    public static int Widget_Material3_CompoundButton_MaterialSwitch = 2131887254;
    public static int Widget_Material3_SideSheet = 2131887367;
    public static int Widget_MaterialComponents_Button = 2131887488;
    public static int Widget_MaterialComponents_CompoundButton_CheckBox = 2131887513;
    public static int Widget_MaterialComponents_CompoundButton_RadioButton = 2131887514;
    public static int Widget_MaterialComponents_Toolbar = 2131887589;
}
