/*
 * Copies the url, accountId, phoneNum, articlePostId and needHeader string extras from the
 * activity's launch intent into its public fields of the same names when the router injects it; an
 * extra that is absent leaves its field null.
 */
package com.ralvato.cardcar.ui.main.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // target must be a WebViewActivity, or the cast throws ClassCastException.
    WebViewActivity substitute = (WebViewActivity) target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    substitute.accountId = substitute.getIntent().getStringExtra("accountId");
    substitute.phoneNum = substitute.getIntent().getStringExtra("phoneNum");
    substitute.articlePostId = substitute.getIntent().getStringExtra("articlePostId");
    substitute.needHeader = substitute.getIntent().getStringExtra("needHeader");
  }
}
