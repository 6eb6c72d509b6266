/*
 * Tests transferByCutomerId, which moves a customer's customermanage row into customerhistory. The
 * same id is inserted, moved, inserted again with new values and moved again, so the second
 * transfer must update the existing history row instead of adding one. A third transfer with no
 * active row must not add a row either.
 */
package com.ibm.xiaoM.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.ibm.callcenter.model.CustomerHist;
import com.ibm.xiaoM.AppTestBase;
import com.ibm.xiaoM.model.CustomerManage;
import com.ibm.xiaoM.service.CustomerHistoryService;
import com.ibm.xiaoM.service.CustomerManageService;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomerHistoryServiceImplTest extends AppTestBase {

    @Autowired
    private CustomerHistoryService customerHistoryService;

    @Autowired
    private CustomerManageService customerManageService;

    @Test
    public void transferMovesTheActiveRowAndUpdatesAnExistingHistoryRow() {
        String id = unique("3001_hist");
        CustomerManage customer = new CustomerManage(id, "first", "3001_", "10.0.0.1");
        // Type 3 on the first row shows that the type is carried into history.
        customer.setType(3);
        customerManageService.insert(customer);
        customerHistoryService.transferByCutomerId(id);
        assertThat(customerManageService.selectByCustomerId(id)).isNull();
        List<CustomerHist> history = customerHistoryService.selectByCustomerId(id);
        assertThat(history).hasSize(1);
        assertThat(history.get(0).getCustomerName()).isEqualTo("first");
        assertThat(history.get(0).getType()).isEqualTo(3);

        customer = new CustomerManage(id, "second", "3001_", "10.0.0.2");
        customerManageService.insert(customer);
        customerHistoryService.transferByCutomerId(id);
        history = customerHistoryService.selectByCustomerId(id);
        assertThat(history).hasSize(1);
        assertThat(history.get(0).getCustomerName()).isEqualTo("second");
        assertThat(history.get(0).getSourceKey()).isEqualTo("10.0.0.2");
        // The second row never set a type, so history takes its default 0 in place of the earlier
        // 3.
        assertThat(history.get(0).getType()).isZero();

        // No active row exists any more; history must still hold exactly one row.
        customerHistoryService.transferByCutomerId(id);
        assertThat(customerHistoryService.selectByCustomerId(id)).hasSize(1);
    }
}
