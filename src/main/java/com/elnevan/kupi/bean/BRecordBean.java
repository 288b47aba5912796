package com.elnevan.kupi.bean;

import java.util.List;

/**
 * The beans ledger: the balance and a page of ledger rows.
 */
public class BRecordBean {
    private BeanInfoBean beanInfo;
    private List<BeanLogsBean> beanLogs;

    public BeanInfoBean getBeanInfo() {
        return beanInfo;
    }

    public List<BeanLogsBean> getBeanLogs() {
        return beanLogs;
    }

    /**
     * The current beans balance.
     */
    public static class BeanInfoBean {
        private String beannum;

        public String getBeannum() {
            return beannum;
        }
    }

    /**
     * One row of the beans ledger, shown by BeansRecordAdapter.
     */
    public static class BeanLogsBean {
        private String title;
        /** Signed, e.g. "+5" or "-50". */
        private String beannum;
        private String createtime;

        public String getTitle() {
            return title;
        }

        public String getBeannum() {
            return beannum;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
