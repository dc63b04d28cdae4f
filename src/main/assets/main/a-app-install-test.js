// { "framework": "Vue" }
/* Install test page: downloads a test APK and installs it through the install modules. */
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', [h('text', ['Install test'])])
  }
})
