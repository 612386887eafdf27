/*
 * Fills LoginActivity's redirectUrl from the launching intent's "redirect" string extra when
 * ARouter injects the activity, after first looking up the router's SerializationService.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LoginActivity substitute = (LoginActivity)target;
    substitute.redirectUrl = substitute.getIntent().getStringExtra("redirect");
  }
}
