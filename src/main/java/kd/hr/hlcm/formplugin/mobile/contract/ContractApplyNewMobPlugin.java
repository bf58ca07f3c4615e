/*
 * Drives the mobile new-contract application form on top of the common mobile plugin; every
 * override calls its super method first. Click listeners are registered on the expand and collapse
 * controls of the employer (party A) and worker (party B) sections, on the template preview
 * controls and on the entry card. Before binding, both sections are set to their collapsed state
 * and a labour contract's probation period is formatted with its unit. Clicks then switch each
 * section between states, preview the contract attachment through ContractApplyMobHelper, or open
 * the protocol detail card.
 */
package kd.hr.hlcm.formplugin.mobile.contract;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.utils.ServicePageUtil;

/**
 * 新签合同移动端插件
 */
public class ContractApplyNewMobPlugin extends ContractApplyCommonMobPlugin {
    private static final Log LOGGER = LogFactory.getLog(ContractApplyNewMobPlugin.class);

    private static final String PARTYA_LBL_DOWN = "partya_lbl_down";

    private static final String PARTYA_VECTORAP_DOWN = "partya_vectorap_down";

    private static final String PARTYA_LBL_UP = "partya_lbl_up";

    private static final String PARTYA_VECTORAP_UP = "partya_vectorap_up";

    private static final String PARTYB_LBL_DOWN = "partyb_lbl_down";

    private static final String PARTYB_VECTORAP_DOWN = "partyb_vectorap_down";

    private static final String PARTYB_LBL_UP = "partyb_lbl_up";

    private static final String PARTYB_VECTORAP_UP = "partyb_vectorap_up";

    private static final String ENTRY_VECTORAP = "entryvectorap";

    private static final String CARDENTRY_FLEX = "cardentryflex";

    private static final String VECTORAP = "vectorap";

    private static final String CONTRACTEMPLATE_FLEX = "contractemplateflex";

    private static final String PARTYAADJUST_FLEX = "partyaadjustflex";

    private static final String PARTYBADJUST_FLEX = "partybadjustflex";


    /**
     * Every key must exist as a control on the form, because the result of getControl is used
     * without a null check.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Vector vector = this.getControl(VECTORAP);
        vector.addClickListener(this);
        // 初始化签约主体点击事件
        Vector entry_vectorap = this.getControl(ENTRY_VECTORAP);
        entry_vectorap.addClickListener(this);
        Container cardentryflex = this.getControl(CARDENTRY_FLEX);
        cardentryflex.addClickListener(this);
        // 劳动合同单用人单位点击事件
        Container partyaLblDown = this.getControl(PARTYA_LBL_DOWN);
        Vector partyaVectorapDown = this.getControl(PARTYA_VECTORAP_DOWN);
        Container partyaLblUp = this.getControl(PARTYA_LBL_UP);
        Vector partyaVectorapUp = this.getControl(PARTYA_VECTORAP_UP);
        partyaLblDown.addClickListener(this);
        partyaVectorapDown.addClickListener(this);
        partyaLblUp.addClickListener(this);
        partyaVectorapUp.addClickListener(this);
        // 劳动者点击事件
        Container partybLblDown = this.getControl(PARTYB_LBL_DOWN);
        Vector partybVectorapDown = this.getControl(PARTYB_VECTORAP_DOWN);
        Container partybLblUp = this.getControl(PARTYB_LBL_UP);
        Vector partybVectorapUp = this.getControl(PARTYB_VECTORAP_UP);
        partybLblDown.addClickListener(this);
        partybVectorapDown.addClickListener(this);
        partybLblUp.addClickListener(this);
        partybVectorapUp.addClickListener(this);
        // contractemplateflex is registered through the inherited helper, while VECTORAP above is
        // registered directly. Both are handled by the same preview branch in click.
        addClickListeners(CONTRACTEMPLATE_FLEX);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Default visibility is set before any data is bound, so each section starts collapsed on
        // every load.
        super.beforeBindData(e);
        // 设置控件默认值
        setDefaultControl();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String protocolType = dataEntity.getString("protocoltype");
        // 试用期单位处理
        if (ProtocolTypeEnum.getValueByKey(protocolType) == ProtocolTypeEnum.CON) {
            BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
            String probationUnit = dataEntity.getString("probationunit");
            // A zero period or an empty unit skips formatting. Otherwise the period is rounded
            // half-up to a whole number and the unit value is appended, for example 3.5 becomes 4
            // followed by the unit's value.
            if (probationPeriod.compareTo(BigDecimal.ZERO) != 0 && HRStringUtils.isNotEmpty(probationUnit)) {
                String probationPeriodUnit = probationPeriod.setScale(0, RoundingMode.HALF_UP)
                        + ProbationUnitEnum.getValueByKey(probationUnit);
                this.getModel().setValue("probationperiodunit",probationPeriodUnit);
            }
        }
    }

    /**
     * Adds no behaviour of its own beyond the parent's.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * 设置控件默认值
     */
    private void setDefaultControl() {
        // Collapsed state: the "up" labels and both adjust panels are hidden and the "down" labels
        // are shown. The click cases below switch between this state and the expanded one.
        getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP, PARTYB_LBL_UP,PARTYAADJUST_FLEX,PARTYBADJUST_FLEX);
        getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN, PARTYB_LBL_DOWN);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // A down key expands its section by showing the up label and adjust panel and hiding the
        // down label; an up key reverses this. Parties A and B are switched independently.
        switch (key) {
            // 用人单位
            case PARTYA_LBL_DOWN:
            case PARTYA_VECTORAP_DOWN:
                getView().setVisible(Boolean.TRUE, PARTYA_LBL_UP,PARTYAADJUST_FLEX);
                getView().setVisible(Boolean.FALSE, PARTYA_LBL_DOWN);
                break;

            // 劳动者
            case PARTYB_LBL_DOWN:
            case PARTYB_VECTORAP_DOWN:
                getView().setVisible(Boolean.TRUE, PARTYB_LBL_UP,PARTYBADJUST_FLEX);
                getView().setVisible(Boolean.FALSE, PARTYB_LBL_DOWN);
                break;
            case PARTYA_LBL_UP:
            case PARTYA_VECTORAP_UP:
                getView().setVisible(Boolean.FALSE, PARTYA_LBL_UP,PARTYAADJUST_FLEX);
                getView().setVisible(Boolean.TRUE, PARTYA_LBL_DOWN);
                break;
            case PARTYB_LBL_UP:
            case PARTYB_VECTORAP_UP:
                getView().setVisible(Boolean.FALSE, PARTYB_LBL_UP,PARTYBADJUST_FLEX);
                getView().setVisible(Boolean.TRUE, PARTYB_LBL_DOWN);
                break;
            case CONTRACTEMPLATE_FLEX:
            case VECTORAP:
                // The map passed to previewAttachment comes from the last qualifying entry row; it
                // is empty when no row qualifies and null when that row has no template or file
                // path.
                getView().previewAttachment(ContractApplyMobHelper.getInstance().getAttachmentUrl(getView()));
                break;
            case ENTRY_VECTORAP:
            case CARDENTRY_FLEX:
                // Opens hlcm_protocolinfodetail_m as a floating mobile form with viewtype set to
                // "1".
                Map<String, Object> params = new HashMap<>(1);
                params.put("viewtype", "1");
                ServicePageUtil.showMobileForm(getView(), "hlcm_protocolinfodetail_m", ShowType.Floating, params);
                break;
            default:
                break;
        }

    }
}
