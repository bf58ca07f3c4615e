/*
 * Form plugin for the invalidation form that is opened with a contractsourceid custom parameter.
 * Non-new openings are forced to view-only. On new data it stores the source id in the
 * contractsource field and loads the source contract's sign way, business type and contract type
 * from hlcm_contract. It keeps the contract type name and business type in the show parameter's
 * custom params, where beforeDoOperation later reads them and copies them, with the source id,
 * into every operation's option variables. The iselesign flag is set from the sign way. That flag
 * drives the attachment requirement before operations, the must-input state of contracttemplate,
 * and the filter on the template F7 list.
 */
package kd.hr.hlcm.formplugin.billapply;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * @Description 用工协议归档插件
 */
public class ContractRecordFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(ContractRecordFormPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // 界面未处于新增状态就把状态设为 VIEW
        if(formShowParameter.getStatus() != OperationStatus.ADDNEW){
        	// Every status other than ADDNEW becomes VIEW, so only the create path can be edited.
        	formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e){
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // 设置源合同字段
        long contractSourceId = (long)parameter.getCustomParam("contractsourceid");
        getModel().setValue("contractsource", contractSourceId);

        // 读取源合同的签署方式、业务类型和合同类型
        HRBaseServiceHelper contractHelper = new HRBaseServiceHelper("hlcm_contract");
        // Only the three listed fields are loaded; contract type is reached through its name
        // below.
        DynamicObject contractSource = contractHelper.queryOne("signway, businesstype, contracttype",contractSourceId);
        // These values are kept in the show parameter because beforeDoOperation reads them again
        // instead of querying the contract.
        parameter.setCustomParam("contracttype", contractSource.getString("contracttype.name"));
        parameter.setCustomParam("businesstype", contractSource.getString("businesstype"));
        String signWay = contractSource.getString("signway");

        // 判断是否电子签
        BasedataEdit contractTemplate = (BasedataEdit)getView().getControl("contracttemplate");
        // A sign way of "1" sets iselesign to true; any other value, including null, sets it to
        // false.
        if(HRStringUtils.equals(signWay, "1")) {
            getModel().setValue("iselesign",true);
            contractTemplate.setMustInput(true);
        } else {
            getModel().setValue("iselesign",false);
            contractTemplate.setMustInput(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 判断是否电子签，false的情况下是否有上传附件
        boolean iselesign = (boolean)getModel().getValue("iselesign");
        if(!iselesign) {
            AttachmentPanel attachmentPanel = (AttachmentPanel)getView().getControl("attachmentpanel");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            // With iselesign false, an empty attachment list blocks the operation; with it true,
            // attachments are never checked.
            if(ObjectUtils.isEmpty(attachmentData)) {
                String errorMsg = ResManager.loadKDString("请上传附件。","ContractRecordFormPlugin_0", "hr-hlcm-formplugin",
                        new Object[0]);
                this.getView().showTipNotification(errorMsg);
                // Execution continues after cancelling, so the option variables below are still
                // set.
                args.setCancel(true);
            }
        }

        // 操作参数中传入源合同信息
        FormOperate operate = (FormOperate) args.getSource();
        FormShowParameter parameter = getView().getFormShowParameter();
        // These custom params come from afterCreateNewData; the id is sent as a decimal string,
        // for example 1024 becomes "1024".
        long contractSourceId = (long)parameter.getCustomParam("contractsourceid");
        String contracttype = (String) parameter.getCustomParam("contracttype");
        String businesstype = (String) parameter.getCustomParam("businesstype");
        // This runs for every operation on the form, so each one carries the source contract's id,
        // type name and business type.
        operate.getOption().setVariableValue("contractsourceid", Long.toString(contractSourceId));
        operate.getOption().setVariableValue("contracttype", contracttype);
        operate.getOption().setVariableValue("businesstype", businesstype);

    }

    @Override
    public void registerListener(EventObject e) {
        // After the base registration, this plugin subscribes itself to F7 selection on
        // contracttemplate so the template list can be filtered.
        super.registerListener(e);
        ((BasedataEdit) this.getControl("contracttemplate")).addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String f7Name = beforeF7SelectEvent.getProperty().getName();

        if("contracttemplate".equals(f7Name)){
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Filters added to this list combine with the F7 list's existing filters, narrowing
            // the template choices.
            List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
            // 取其他附属协议模板
            qFilters.add(new QFilter("contracttype.group.id", "=", ContractTypeCatEnum.OTHER.getPkId()));
            // 根据是否电子签获取对应的电子模板或纸质模板
            String signway = (boolean) this.getModel().getValue("iselesign")
                    ? SignWayEnum.ELECTRONIC.getCombKey() : SignWayEnum.PAPER.getCombKey();
            // The sign way key follows the current iselesign value, so toggling the flag changes
            // which templates the next F7 opening offers.
            qFilters.add(new QFilter("signway", "match", signway));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();

        // 是否电子签变化时，合同模板是否必录随之变化
        if("iselesign".equals(propertyName)) {
            // Only element zero of the change set is read, and its new value is used as the
            // template's must-input state.
            ChangeData[] changeSet = e.getChangeSet();
            BasedataEdit contractTemplate = (BasedataEdit)getView().getControl("contracttemplate");
            // Checking iselesign makes the template required and clearing it makes the template
            // optional.
            contractTemplate.setMustInput((boolean)changeSet[0].getNewValue());
        }
    }
}
