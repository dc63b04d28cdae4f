// { "framework": "Vue" }
/* The app's built-in entry page: the launch screen, which then opens the home page. */
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', { staticClass: 'launch' }, [h('text', ['Galileo'])])
  }
})
