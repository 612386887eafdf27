/*
 * Copies the "select" and "tabNum" int intent extras into a MainActivity's matching fields
 * whenever inject is called with that activity.
 */
package com.ralvato.cardcar.ui.main.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MainActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a MainActivity or the cast throws; an absent extra keeps the field's
    // current value, 0 by default.
    MainActivity substitute = (MainActivity)target;
    substitute.select = substitute.getIntent().getIntExtra("select", substitute.select);
    substitute.tabNum = substitute.getIntent().getIntExtra("tabNum", substitute.tabNum);
  }
}
